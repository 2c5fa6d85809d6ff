/*
 * Holds shared state and loads the theme list in the background. execute runs on a single-thread
 * executor: it downloads the JSON feed when a network is up, or else reads a cached copy from the
 * cache dir. It then parses the entries and posts both the new list and the onDone callback to the
 * main thread. The feed entry for this app's own package updates dls and rt instead of being
 * listed, and already installed packages are left out. getStatus compares stored preference
 * timestamps to decide whether a popup may show. cancel shuts the executor down, and the next
 * execute call creates a new one.
 */
package com.test.cm17

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

object AppHelper {
    const val Application_Preferences = "pref"
    const val THEME_APPLY_MILLIS = "aplytime"
    const val RATE_MILLIS = "rettime"
    const val POPUP_TIME = "sowtime"
    const val RATE_COUNT = "retcount"
    /**
     * Measured horizontal thumbnail height in px. It is 0 until the first image has been laid out.
     */
    internal var moreHeight = 0
    internal var MAIN_P = ""
    internal var MAIN_C = ""
    /**
     * Backing list for Adapter. It is only changed inside the main-thread block in execute.
     */
    internal val items = mutableListOf<App>()
    /**
     * This is a var so that execute can replace the executor after cancel has shut it down.
     */
    private var thread = Executors.newSingleThreadExecutor()
    private val mainThread = MainThreadExecutor()
    /**
     * dls and rt are defaults, overwritten from the feed entry whose packageName equals this app's
     * package.
     */
    internal var dls = 500
    internal var rt = 4.8f

    // True when a theme was applied after the last popup, and both the rate delay and a 5 minute popup gap have passed
    internal fun getStatus(ac: Activity): Boolean {
        val p = ac.getSharedPreferences(Application_Preferences, 0)
        val applied = p.getLong(THEME_APPLY_MILLIS, 0)
        val rated = p.getLong(RATE_MILLIS, 0)
        val shown = p.getLong(POPUP_TIME, 0)
        val rateCount = p.getInt(RATE_COUNT, 0)
        // Missing timestamps read as 0, so a theme must have been applied at least once and after
        // the last popup.
        if (applied > shown) {
            // With rateCount at 3 or below, the delay is 15 minutes. Above that it is 5 hours per
            // count: for example, rateCount 4 gives 3600000 × 20 = 72,000,000 ms, which is 20
            // hours.
            val rateDelay = if (rateCount > 3) 3600000L * (rateCount * 5) else 900000L
            if (System.currentTimeMillis() - rated > rateDelay && System.currentTimeMillis() - shown > 300000)
                return true
        }
        return false
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Posted commands run on the main looper in the order they were posted.
            mainThreadHandler.post(command)
        }
    }

    fun execute(context: Context, layout: AppLayout) {
        val tmp = File(context.cacheDir, "daik.temp")
        // Recreates the executor when cancel has shut it down, so loading can start again.
        if (thread.isShutdown) thread = Executors.newSingleThreadExecutor()
        thread.submit(Runnable {
            var dt = ""
            if (isNetOn(context)) {
                try {
                    // The system property cm17.feed can override the feed location. Any failure
                    // leaves dt empty.
                    dt = URL(System.getProperty("cm17.feed", "http://203.0.113.10/daik.json")).readText(Charsets.UTF_8)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Fall back to the cached copy when nothing was downloaded, otherwise refresh the cache
            try {
                if (dt.isEmpty()) {
                    if (tmp.exists())
                        dt = tmp.readText()
                } else {
                    // Any non-empty download overwrites the cache, even if it later fails to parse
                    // as JSON.
                    tmp.writeText(dt)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (dt.isNotEmpty()) {
                val tempList = mutableListOf<App>()
                try {
                    val json = JSONObject(dt)
                    try {
                        // The daik field is Base64 text. If it splits on "~" into exactly two
                        // parts, those become MAIN_P and MAIN_C; otherwise the previous values
                        // stay.
                        val launcher = Base64.decode(json.getString("daik"), Base64.DEFAULT).toString(Charsets.UTF_8)
                        if (launcher.contains("~")) {
                            val mark = launcher.split("~")
                            if (mark.size == 2) {
                                MAIN_P = mark[0]
                                MAIN_C = mark[1]
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        val cp = context.packageName
                        val arr = json.getJSONArray("themes")
                        for (i in 0 until arr.length()) {
                            try {
                                val obj = arr.getJSONObject(i)
                                val app = App(
                                    obj.optString("name", ""),
                                    obj.optString("packageName", ""),
                                    obj.optString("urlThumb", ""),
                                    obj.optInt("downloads", 500),
                                    obj.optDouble("rating", 4.8).toFloat(),
                                    obj.optLong("time")
                                )
                                // This app's own entry only supplies stats and never appears in
                                // the list.
                                if (app.packageName == cp) {
                                    dls = app.downloads
                                    rt = app.rating
                                } else if (!checkPackage(context ,app.packageName))
                                    tempList.add(app)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        // The adapter reads items on the main thread, so the list is swapped there
                        if (tempList.isNotEmpty()) mainThread.execute {
                            items.clear()
                            items.addAll(tempList)
                            if (items.size > 1) {
                                // Sorts newest time first. sortByDescending is stable, so equal
                                // times keep their feed order.
                                items.sortByDescending { it.time }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // onDone gets true whenever some text was obtained, even if parsing failed or nothing
            // was listed. Because it is posted after the list swap, items is already updated when
            // onDone runs.
            mainThread.execute {
                layout.onDone(dt.isNotEmpty())
            }
        })
    }

    /**
     * On API 23 and later, this needs an active network with a cellular, Wi-Fi or Ethernet
     * transport; older versions check activeNetworkInfo.isConnected. Any exception returns false.
     */
    internal fun isNetOn(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val capabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                            ?: return false
                    return capabilities.let {
                        when {
                            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    }
                } else {
                    val netInfo = connectivityManager.activeNetworkInfo
                    if (netInfo != null && netInfo.isConnected) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun checkPackage(context : Context ,pack: String): Boolean {
        try {
            // getPackageInfo throws when the package is not installed, which sends control to the
            // false return.
            context.packageManager.getPackageInfo(pack, 0)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    fun cancel() {
        // shutdown does not interrupt a task that is already running. That task's posts to the
        // main thread, including onDone, can still run.
        if (!thread.isTerminated)
            thread.shutdown()
    }

}
