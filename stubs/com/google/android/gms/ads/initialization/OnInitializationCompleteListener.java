/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener, a library that is not to be
 * had here. Called by the MobileAds stand-in once "initialisation" (which does nothing) is done.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
