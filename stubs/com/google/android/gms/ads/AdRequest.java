// Stand-in for the Google ad service's AdRequest (see AdView.java).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
