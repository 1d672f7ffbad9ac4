// Stand-in for the AdMob SDK, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner. loadAd keeps the request as the view's tag, so that it can be seen. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real AdView fetches a banner here; this stub fetches none.
     */
    public void loadAd(AdRequest adRequest) {
        setTag(adRequest);
    }

    public void setAdListener(AdListener adListener) {
        // No ad is ever served, so the listener is never called.
    }
}
