// Stand-in for the Google Mobile Ads SDK (AdMob) in this project (play-services-ads is not served here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
