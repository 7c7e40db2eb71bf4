// Stand-in for the ad service's full-screen ad: it counts as loaded once loadAd is called, and
// show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded turns true at once and stays true after show, while the library loads in the
        // background and reports loaded only once an ad arrives.
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
    }
}
