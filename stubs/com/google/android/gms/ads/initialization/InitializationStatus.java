/*
 * Stand-in for Google Mobile Ads' InitializationStatus, a library that is not to be had here.
 * A plain, empty type: the MobileAds stand-in passes one to its listener, which ignores it.
 */
package com.google.android.gms.ads.initialization;

/**
 * The library's InitializationStatus is an interface.
 */
public class InitializationStatus {

    public InitializationStatus() {
    }
}
