/*
 * Shows an interstitial ad only on every maxRequest-th call to showAd, counting calls in mRequest.
 * The constructor loads the first ad, and the listener requests a new one after each close.
 */
package com.welberia.twinvoice;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class myInterstitalAd {
    private final String TAG = myInterstitalAd.class.getName();
    private int mRequest, maxRequest;
    private InterstitialAd mIntertitialAd;

    myInterstitalAd(Activity activity, int mRequestNum) {
        mRequest = 1;
        maxRequest = mRequestNum;
        mIntertitialAd = new InterstitialAd(activity);
        mIntertitialAd.setAdUnitId(activity.getString(R.string.AdMob_Interstitial_ID));
        final AdRequest adRequest = new AdRequest.Builder().build();
        mIntertitialAd.loadAd(adRequest);
        mIntertitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mIntertitialAd.loadAd(adRequest);
            }
        });
    }

    void setInitCount(int i) {
        mRequest = i;
    }
    void setMaxRequest(int i) {
        maxRequest = i;
    }

    Boolean isLoaded() {
        return mIntertitialAd.isLoaded();
    }

    void showAd() {
        // The counter starts at 1. With maxRequest 3, the first two calls raise it to 2 and 3, and
        // the third shows the ad and resets it to 1. If no ad is loaded, the counter stays put and
        // the next call tries again.
        if (mRequest >= maxRequest) {
            if (mIntertitialAd.isLoaded()) {
                mIntertitialAd.show();
                mRequest = 1;//reset

            } else {
                Log.d(TAG,"myInterstitalAd:No Ads available to show");
            }
        } else
            mRequest++;
        Log.d(TAG,"myInterstitalAd: maxRequest: "+maxRequest+" | mRequest: "+mRequest);
    }
}
