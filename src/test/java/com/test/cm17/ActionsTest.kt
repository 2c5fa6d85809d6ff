/*
 * Drives the main screen's buttons and lists under Robolectric and checks the intents they start,
 * the dialogs they open and how the layout changes. Each test builds on AppTest: serve() starts a
 * local feed when a test needs theme rows, launch() waits until the rating text is filled, and
 * idleUntil lets background loads finish. Tests without serve() point the feed at an unreachable
 * port.
 */
package com.test.cm17

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class ActionsTest : AppTest() {

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Pops the next intent the activity started, so each check reads the intent from the click
     * just before it.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    private fun MainActivity.dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun moreThemesOpenStorePageAndToggleGrid() {
        serve()
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.items)
        // Rows appear only once the served feed has loaded, so the test polls before clicking the
        // first row.
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        assertEquals("market://details?id=com.test.theme.sun", activity.started().dataString)

        // With no store app, the web page opens.
        shadowOf(activity.application).checkActivities(true)
        // After checkActivities(true), starting an intent that nothing resolves throws; only this
        // web intent gets a resolver, so the market link fails and the click should fall back to
        // this address.
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.test.theme.sun"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        list.getChildAt(0).performClick()
        assertEquals(web.dataString, activity.started().dataString)

        val more = activity.findViewById<ImageButton>(R.id.btn_more)
        val grid = list.layoutManager as GridLayoutManager
        // The first press should give a three-column vertical grid, hide app_content and show the
        // close icon; the second press reverses all four.
        more.performClick()
        assertEquals(3, grid.spanCount)
        assertEquals(GridLayoutManager.VERTICAL, grid.orientation)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.app_content).visibility)
        // Drawables are compared by constantState because getDrawable returns a new instance on
        // each call.
        assertEquals(activity.getDrawable(R.drawable.ic_close)!!.constantState, more.drawable.constantState)
        more.performClick()
        assertEquals(1, grid.spanCount)
        assertEquals(GridLayoutManager.HORIZONTAL, grid.orientation)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.app_content).visibility)
        assertEquals(activity.getDrawable(R.drawable.ic_forward)!!.constantState, more.drawable.constantState)
    }

    @Test
    fun previewsOpenFullScreenAndBackClosesThenFinishes() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager2)
        val preview = activity.findViewById<RecyclerView>(R.id.view_pager).getChildAt(1)
        preview.performClick()
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(1, pager.currentItem)
        // A second click on the preview hides the pager as INVISIBLE, while back should leave it
        // GONE and keep the activity running.
        preview.performClick()
        assertEquals(View.INVISIBLE, pager.visibility)

        preview.performClick()
        activity.onBackPressed()
        assertEquals(View.GONE, pager.visibility)
        assertFalse(activity.isFinishing)
        // Closing the pager shows the interstitial now and then (1 in 4).
        repeat(40) { preview.performClick(); activity.onBackPressed() }
        // At one in four over 40 closings about 10 logs are expected; the range 1..39 only rules
        // out none or every time.
        assertTrue(ShadowLog.getLogsForTag("StartApp").count { it.msg == "interstitial" } in 1..39)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun applyAsksForTheLauncherThenStartsIt() {
        val activity = launch()
        activity.click(R.id.b_action)
        // The apply dialog offers Ok when online and Reload when offline.
        assertEquals("Ok", activity.dialog().getButton(AlertDialog.BUTTON_POSITIVE).text)

        // Offline, "Reload" runs the feed again.
        setOnline(false)
        activity.click(R.id.b_action)
        assertEquals("Reload", activity.dialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        setOnline(true)
        serve()
        // Reload with a feed served again should fill MAIN_P with the launcher package, which
        // idleUntil waits for.
        activity.dialog().press(AlertDialog.BUTTON_POSITIVE)
        idleUntil { AppHelper.MAIN_P.isNotEmpty() }
        assertEquals("com.test.launcher", AppHelper.MAIN_P)

        // While the launcher is not installed, Ok opens its store page.
        activity.click(R.id.b_action)
        activity.dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.test.launcher", activity.started().dataString)

        // Once the launcher is installed, apply starts its ThemeActivity with this app's package
        // as an extra and stores aplytime.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.test.launcher" })
        activity.click(R.id.b_action)
        val launcher = activity.started()
        assertEquals("com.test.launcher.ThemeActivity", launcher.component!!.className)
        assertEquals("vija.green.plant.launcher", launcher.getStringExtra("package"))
        assertTrue(activity.getSharedPreferences("pref", 0).getLong("aplytime", 0) > 0)
    }

    @Test
    fun bottomBarOpensStoreShareSheetPolicyAndUninstall() {
        val activity = launch()
        activity.click(R.id.b_like)
        assertEquals("market://details?id=vija.green.plant.launcher", activity.started().dataString)
        activity.click(R.id.b_share)
        // Share wraps its text intent in a chooser, so the text is read from EXTRA_INTENT.
        val share = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=vija.green.plant.launcher"))
        activity.click(R.id.b_policy)
        assertEquals("https://policy-pages.example/2020/12/privacy.html", activity.started().dataString)
        activity.click(R.id.b_delete)
        val delete = activity.started()
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:vija.green.plant.launcher", delete.dataString)
    }
}
