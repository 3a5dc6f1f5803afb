package com.selmeza.booster2021;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's interstitial helper. No ad network is rebuilt here: an interstitial
 * is readied by forOnCreate() and "shown" by logging one line, only while ads are on, that is
 * while the HayYaNahe preference "value" is true (or never stored).
 */
public class ads {
    private final Application application;
    private boolean interstitialReady;

    public ads(Application application) {
        this.application = application;
    }

    public void forOnCreate() {
        this.interstitialReady = true;
    }

    public void displayInterstitial() {
        boolean adsOn = this.application.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", true);
        if (this.interstitialReady && adsOn) {
            Log.i("ads", "interstitial shown");
        }
    }
}
