// Stand-in for Google Mobile Ads, an ad service that is not served here (see README.md): it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never becomes loaded, so it is never shown. */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
