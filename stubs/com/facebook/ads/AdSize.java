// Stand-in for the Audience Network ad SDK, which no registry serves: a banner height in dp.
package com.facebook.ads;

public final class AdSize {
    /**
     * The only size here; the SDK has others, such as BANNER_HEIGHT_50.
     */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
