/*
 * Drives a one-screen theme showcase with ads, on behalf of the activity that owns it. The host
 * activity must forward onCreate, onBackPressed and onDestroy to it. onCreate sets the content
 * view and starts the ad SDK and its splash. It then wires the item strip, the bottom buttons, the
 * banner and two preview pagers, and finally hands this instance to AppHelper.execute. onDone
 * reads AppHelper's rating, download count and items to refresh the screen. openApply starts the
 * launcher component named in AppHelper, or explains by dialog why it cannot.
 */
package com.test.cm17

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

import io.pixel.android.Pixel

import java.util.Random

/**
 * Every view is a lazy findViewById, and lazy caches its first result, so none of them may be read
 * before setContentView runs in onCreate.
 */
class AppLayout(private val act: Activity) {

    private val recyclerView by lazy {act.findViewById<RecyclerView>(R.id.items)}
    private val moreApps by lazy {act.findViewById<ShadowView>(R.id.more_apps)}
    private val viewPager2 by lazy {act.findViewById<ViewPager2>(R.id.view_pager2)}
    private val viewPager by lazy {act.findViewById<RecyclerView>(R.id.view_pager)}
    private val appContent by lazy{act.findViewById<ShadowView>(R.id.app_content)}
    private val more by lazy{act.findViewById<ImageButton>(R.id.btn_more)}

    /**
     * The false adapter fills the one-row strip and the true one fills the three-column grid; the
     * more button swaps them on recyclerView.
     */
    private val adapter by lazy { Adapter(false,this) }
    private val adapterV by lazy { Adapter(true,this) }
    /**
     * Both modes share this one layout manager, and the toggle changes its span count and
     * orientation in place rather than replacing it.
     */
    private val horLM by lazy { GridLayoutManager(act, 1, GridLayoutManager.HORIZONTAL, false) }


    /**
     * Loaded from AppHelper.getStatus in onCreate and cleared before the rating prompt is built,
     * so one instance shows the prompt at most once.
     */
    private var showRateAlertDialog: Boolean = false
    /**
     * True while the grid mode is showing; it flips after every click of the more button.
     */
    private var moreall: Boolean = false

    fun onCreate(savedInstanceState: Bundle?) {
        Pixel.context = act.applicationContext
        StartAppSDK.init(act,"YOUR_STARTAPP_APP_ID", true)
        act.setContentView(R.layout.layout_dark)

        StartAppAd.showSplash(
            act,
            savedInstanceState,
            SplashConfig.getDefaultSplashConfig()
                .setTheme(SplashConfig.Theme.GLOOMY)
        )

        //init list
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = horLM
        recyclerView.adapter = adapter
        // Kept invisible until onDone knows whether there are any items to list.
        moreApps.visibility = View.INVISIBLE
        viewPager2.visibility = View.GONE


        //bottom bar
        loadBottomBar()
        showRateAlertDialog = AppHelper.getStatus(act)

        loadBanner()

        // The first click hides appContent and turns the strip into a vertical 3-column grid with
        // the close icon. The next click restores one horizontal row, the original adapter and the
        // forward icon.
        more.setOnClickListener {
            if(moreall){
                appContent.visibility = View.VISIBLE
                horLM.spanCount = 1
                horLM.orientation = GridLayoutManager.HORIZONTAL
                recyclerView.adapter = adapter
                more.setImageResource(R.drawable.ic_forward)
            }else {
                appContent.visibility = View.GONE
                horLM.spanCount = 3
                horLM.orientation = GridLayoutManager.VERTICAL
                recyclerView.adapter = adapterV
                more.setImageResource(R.drawable.ic_close)
            }
            moreall = !moreall
        }

        //view init
        viewPager.adapter = PreAdapter(false,this)
        viewPager2.adapter = PreAdapter(true,this)

        // Called last, once every view and adapter is wired, because it is given this instance.
        AppHelper.execute(act.applicationContext,this)
    }

    private fun loadBanner() {
        // Without a network connection no banner is created, and the banner frame keeps whatever
        // it already held.
        if(AppHelper.isNetOn(act.applicationContext).not())return;

        val ad = act.findViewById<FrameLayout>(R.id.banner)
        val banner = Banner(act)
        banner.loadAd()
        ad.removeAllViews()
        ad.addView(banner)

        banner.setBannerListener(object : BannerListener {
            override fun onReceiveAd(view: View?) {}
            override fun onFailedToReceiveAd(view: View?) {}
            override fun onImpression(view: View?) {}
            override fun onClick(view: View?) {}
        })

        // scale the 320x50 banner to the screen width
        val displayMetrics = act.resources.displayMetrics
        // Both sizes scale a 320x50 box to the screen width. With widthPixels 1080 and density 3,
        // width is 1080 px and height is 168.75 px, which gives loadAd(360, 56) in dp.
        val width: Float = 320f*(displayMetrics.widthPixels / 320f)
        val height: Float = 50f*(displayMetrics.widthPixels / 320f)
        banner.loadAd(
            (width/displayMetrics.density).toInt(),
            (height/displayMetrics.density).toInt()
        )
    }

    /**
     * Each handler that starts an outside activity wraps it in try/catch, so a missing handler app
     * is silently ignored.
     */
    private fun loadBottomBar(){
        act.findViewById<ImageButton>(R.id.b_like).setOnClickListener {
            openApp(act.packageName)
        }
        act.findViewById<ImageButton>(R.id.b_share).setOnClickListener {
            try{
                val link =
                    "Hey!!\nI've got this unique themes to decorate my phone, you should try it once, it's free on Google Play, Download Now https://play.google.com/store/apps/details?id="+act.packageName
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                act.startActivity(Intent.createChooser(send, "Share using..."))}
            catch (e:Exception){}
        }
        act.findViewById<Button>(R.id.b_action).setOnClickListener { openApply() }
        act.findViewById<ImageButton>(R.id.b_policy).setOnClickListener {
            try{act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-pages.example/2020/12/privacy.html")))}catch (e:Exception){}
        }
        act.findViewById<ImageButton>(R.id.b_delete).setOnClickListener {
            // Asks the system to uninstall this app's own package.
            try{act.startActivity(Intent(Intent.ACTION_DELETE,Uri.parse("package:"+act.packageName)))}catch (e:Exception){}
        }
    }

    /**
     * There are three outcomes. With no target package set, it shows an error dialog. With the
     * package not installed, it offers the store page. Otherwise it launches the component named
     * by AppHelper.MAIN_P and MAIN_C.
     */
    fun openApply() {
        val packName = AppHelper.MAIN_P
        if (packName.isNullOrBlank()) {
            // When online, it shows a plain error. When offline, the Reload button reruns
            // AppHelper.execute with this instance.
            if (AppHelper.isNetOn(act))
                AlertDialog.Builder(act).setTitle("Oops!!It seems an error has occurred")
                    .setMessage("We can't locate an supported launcher installed on your smartphone\nTry again later")
                    .setPositiveButton("Ok",null)
                .create().show()
            else
                AlertDialog.Builder(act).setTitle("Oops!!It seems an error has occurred")
                    .setMessage("We're unable to find an supported launcher installed on your smartphone\nPlease connect to the internet at once and try to reload it once again")
                .setPositiveButton("Reload") { _, _ -> AppHelper.execute(act.applicationContext,this) }
                .setNegativeButton("Cancel",null)
                .create().show()

        } else if (!AppHelper.checkPackage(act,packName)) {
            AlertDialog.Builder(act).setTitle("We can not find supported Launcher(Ad) in phone")
                .setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher(ad),if so I can redirect to the Play store?")
                .setPositiveButton("Yes") { _, _ -> openApp(packName) }
                .setNegativeButton("No",null)
                .create().show()
        } else {
            // THEME_APPLY_MILLIS is written only if startActivity did not throw, since both steps
            // share the try block.
            try {
                val i = Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setClassName(packName, AppHelper.MAIN_C)
                    .putExtra("package",act.packageName)
                act.startActivity(i)
                act.getSharedPreferences(AppHelper.Application_Preferences, 0).edit()
                    .putLong(AppHelper.THEME_APPLY_MILLIS, System.currentTimeMillis()).apply()
            } catch (e: Exception) {
            }
        }


    }

    /**
     * Shows the fullscreen pager at the tapped position if it is GONE or INVISIBLE; any tap while
     * it is visible makes it INVISIBLE.
     */
    internal fun toggleFull(position: Int) {
        if(viewPager2.visibility != View.VISIBLE) {
            viewPager2.visibility = View.VISIBLE
            viewPager2.currentItem = position
        }
        else viewPager2.visibility = View.INVISIBLE
    }
    fun onDestroy(){
        AppHelper.cancel()
    }
    /**
     * Offers the rating prompt only on a successful load while the flag is still set. It always
     * refreshes the rating and download labels, with a "+" appended to the download count.
     */
    fun onDone(success: Boolean) {
        if(success && showRateAlertDialog) {
            showRateAlertDialog = false
            showUserPromptForRate()
        }
        act.findViewById<TextView>(R.id.app_rt).text = AppHelper.rt.toString()
        act.findViewById<TextView>(R.id.app_dl).text = AppHelper.dls.toString()+"+"
        val empty = AppHelper.items.isEmpty()
        // The strip adapter is notified only when there are items, and the whole section is hidden
        // when there are none.
        if(empty.not())adapter.notifyDataSetChanged()
        moreApps.visibility = if(empty) View.GONE else View.VISIBLE
    }
    fun onBackPressed(){
        // Back first closes an open fullscreen pager instead of leaving. nextInt(4) == 2 holds for
        // one of four equally likely values, so an interstitial shows on about a quarter of those
        // closes.
        if(viewPager2.visibility == View.VISIBLE) {
            viewPager2.visibility = View.GONE
            if(Random().nextInt(4)==2)
                StartAppAd.showAd(act)
            return
        }
        // finishAfterTransition exists from API 21 on; older devices use plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.finishAfterTransition()
        } else
            act.finish()
    }


    /**
     * POPUP_TIME is stored before the dialog appears, so it is recorded whether the user rates or
     * dismisses.
     */
    private fun showUserPromptForRate() {
        showRateAlertDialog = false
        act.getSharedPreferences(AppHelper.Application_Preferences, 0).edit()
            .putLong(AppHelper.POPUP_TIME, System.currentTimeMillis()).apply()
        AlertDialog.Builder(act).setTitle("Do you like this Theme?")
            .setMessage("If you think that this theme deserves a higher rating,\nPlease give us the time to rate this theme with your encouraging words,Thanks:)")
            .setPositiveButton("Rate") { _, _ -> rateFromPopup() }
            .setNegativeButton("Not Now", null)
        .create().show()

    }

    private fun rateFromPopup() {
        val sp = act.getSharedPreferences(AppHelper.Application_Preferences, 0)
        // Increments RATE_COUNT from its stored value, starting at 0 when the key is absent, and
        // stamps RATE_MILLIS in the same edit.
        sp.edit().putLong(AppHelper.RATE_MILLIS, System.currentTimeMillis())
            .putInt(AppHelper.RATE_COUNT, sp.getInt(AppHelper.RATE_COUNT, 0) + 1).apply()
        openApp(act.packageName)
    }

    internal fun openApp(p: String) {
        // Tries the market scheme first and falls back to the https store page when no app handles
        // it. The fallback call is not guarded.
        try{act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$p")))}
        catch (e:Exception){act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$p")))}
    }
}
