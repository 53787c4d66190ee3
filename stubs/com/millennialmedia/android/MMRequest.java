// Stand-in for the Millennial Media ad request (see MMInterstitial.java).
package com.millennialmedia.android;

public class MMRequest {
}
