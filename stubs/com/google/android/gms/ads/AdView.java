package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner: a plain labelled strip, loaded at once.
 */
public class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 235, 59));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores the request, unlike the real banner, which fetches an ad with it.
     */
    public void loadAd(AdRequest request) {
        setText("Ad banner");
        Log.i("Ads", "banner loaded: " + adUnitId);
    }
}
