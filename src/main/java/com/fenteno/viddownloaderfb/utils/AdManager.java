/*
 * Holds one eagerly created AdManager and a static interstitial ad, which loadInterstitial
 * replaces with a newly requested one on each call.
 */
package com.fenteno.viddownloaderfb.utils;

import android.content.Context;

import com.fenteno.viddownloaderfb.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    /**
     * This stays null until loadInterstitial first runs, and each later call replaces it before
     * its ad has finished loading.
     */
    public static InterstitialAd interstitialAd;

    public void loadInterstitial(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id_interst));
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }
}
