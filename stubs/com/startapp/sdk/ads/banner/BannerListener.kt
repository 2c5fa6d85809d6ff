// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): the banner's callbacks.
package com.startapp.sdk.ads.banner

import android.view.View

interface BannerListener {
    fun onReceiveAd(view: View?)
    fun onFailedToReceiveAd(view: View?)
    fun onImpression(view: View?)
    fun onClick(view: View?)
}
