/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), a library that is not to
 * be had here. There is no ad service to start: initialize() at once hands the listener (if any)
 * an InitializationStatus, on the calling thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
