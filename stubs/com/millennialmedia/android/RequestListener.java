// Stand-in for the Millennial Media request listener (see MMInterstitial.java).
package com.millennialmedia.android;

public interface RequestListener {
    void requestCompleted(MMAd ad);

    class RequestListenerImpl implements RequestListener {
        @Override
        public void requestCompleted(MMAd ad) {
        }
    }
}
