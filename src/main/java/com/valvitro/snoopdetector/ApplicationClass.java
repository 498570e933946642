package com.valvitro.snoopdetector;

import android.app.Application;

import org.solovyev.android.checkout.Billing;

/**
 * The application object. It keeps the one Checkout Billing that every screen's purchase flow
 * shares, so it must exist before any activity is constructed.
 */
public class ApplicationClass extends Application {

    public static ApplicationClass instance;

    public Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // The store's licence key is not part of this build: with this placeholder no
                // purchase verifies.
                return "PUBLIC_KEY_PLACEHOLDER";
            }
        });
    }
}
