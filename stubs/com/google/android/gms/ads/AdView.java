// Stand-in for the Google ad service's banner view: no ad service can be reached here, so the view
// only logs the ads it is asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the Google ad view would request and show an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd");
    }
}
