// Stand-in for the Audience Network ad SDK, which no registry serves: initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Does nothing; the SDK sets itself up here.
     */
    public static void initialize(Context context) {
    }
}
