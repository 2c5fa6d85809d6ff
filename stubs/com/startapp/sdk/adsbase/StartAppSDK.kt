// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): it lets the app run and logs what it is asked.
package com.startapp.sdk.adsbase

import android.content.Context
import android.util.Log

object StartAppSDK {
    fun init(context: Context, appId: String, returnAds: Boolean) {
        Log.i("StartApp", "init $appId")
    }
}
