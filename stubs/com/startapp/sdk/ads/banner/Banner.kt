// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): a grey box marked "Ad" of the size the app asks for.
package com.startapp.sdk.ads.banner

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class Banner(activity: Activity) : TextView(activity) {
    private var listener: BannerListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.GRAY)
        setTextColor(Color.WHITE)
    }

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    fun loadAd() = loadAd(320, 50)

    fun loadAd(width: Int, height: Int) {
        val density = resources.displayMetrics.density
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(0, 0)).also {
            it.width = (width * density).toInt()
            it.height = (height * density).toInt()
        }
        // Succeeds at once; the SDK fetches an ad first.
        listener?.onReceiveAd(this)
    }
}
