// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): the splash settings the app passes.
package com.startapp.sdk.ads.splash

class SplashConfig {
    enum class Theme { GLOOMY }

    var theme: Theme? = null
        private set

    fun setTheme(theme: Theme) = also { this.theme = theme }

    companion object {
        fun getDefaultSplashConfig() = SplashConfig()
    }
}
