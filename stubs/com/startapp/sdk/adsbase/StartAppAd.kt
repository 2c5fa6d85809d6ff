// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): it shows no ad and logs what it is asked.
package com.startapp.sdk.adsbase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.startapp.sdk.ads.splash.SplashConfig

object StartAppAd {
    fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {
        Log.i("StartApp", "splash ${config.theme}")
    }

    /**
     * Logs; the SDK shows an interstitial.
     */
    fun showAd(context: Context) {
        Log.i("StartApp", "interstitial")
    }
}
