/*
 * Static helpers around Google Mobile Ads that load a banner into a given AdView and manage one
 * shared interstitial. initializeAd must run first, because loadAd and showIntersitial both use
 * mInterstitialAd, which stays null until then. Every request registers the same test device.
 */
package com.jallazo;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sublime.spotlight.R;

public class AdClass {

    public static InterstitialAd mInterstitialAd;
    public static InterstitialAd mInterstitialBanner;

    public static void loadBannerWithAdview(AdView addview)
    {
        Log.d("ADVERTISING", "LOADING BANNER");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("074E74144E68E402CAD483817CB44E2E")
                .build();
        addview.loadAd(adRequest);

    }

    /**
     * Reads the interstitial unit id from string resources and replaces any earlier interstitial,
     * then starts its first load.
     */
    public static void initializeAd(Context context){

        Log.d("ADVERTISING", "AD is Loading");
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("ADVERTISING", android_id);

        String adUnit = context.getResources().getString(R.string.intersitial_ad_unit_id);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnit);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });

        AdClass.loadAd();

    }


    public static void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("074E74144E68E402CAD483817CB44E2E")
                .build();

        // A new load is requested on the shared interstitial each time, replacing whatever was
        // loading before.
        mInterstitialAd.loadAd(adRequest);
    }

    public static void showIntersitial(final Context context){

        // show is only called once a load has finished; otherwise the call just logs, and a new
        // request is made either way.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("ADVERTISING", "AD LOADED");
        } else {
            Log.d("ADVERTISING", "AD NOT LOADED");
        }

        // Request the next interstitial right away
        AdClass.loadAd();
    }

}
