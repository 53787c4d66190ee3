// Stand-in for the Millennial Media ad type (see MMInterstitial.java).
package com.millennialmedia.android;

public interface MMAd {
}
