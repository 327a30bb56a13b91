// Stand-in for the Audience Network ad SDK, which no registry serves: a blank view of the banner's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.heightDp * context.getResources().getDisplayMetrics().density)));
    }

    /**
     * Requests nothing; the SDK's AdView fetches a banner and shows it in itself.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
