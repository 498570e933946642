/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), a library that is not to
 * be had here. A plain, empty request object made with new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
