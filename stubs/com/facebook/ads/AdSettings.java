// Stand-in for the Audience Network ad SDK, which no registry serves: test devices are ignored.
package com.facebook.ads;

public final class AdSettings {
    /**
     * Ignores the id; the SDK marks that device for test ads.
     */
    public static void addTestDevice(String deviceId) {
    }
}
