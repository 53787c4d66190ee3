// Stand-in for the Millennial Media interstitial ad: no ad service can be reached here, so it only
// logs what it is asked, and a fetch completes at once through the listener.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMInterstitial implements MMAd {
    private String apid;
    private RequestListener listener;

    public MMInterstitial(Context context) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        Log.i("MMInterstitial", "fetch " + apid);
        if (listener != null) {
            listener.requestCompleted(this);
        }
    }

    public void display() {
        Log.i("MMInterstitial", "display " + apid);
    }
}
