/*
 * Checks how the main screen reads the theme feed: the shown rating and download count, which
 * themes are listed, the launcher package picked, the offline cache and the rules for the rate
 * prompt. Tests serve the stub feed or inline JSON from a local server, launch the activity and
 * read back view texts and AppHelper's fields. AppHelper keeps its state between tests, so AppTest
 * resets it first, and one test calls reset() itself between two launches.
 */
package com.test.cm17

import android.app.AlertDialog
import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.startapp.sdk.ads.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

class FeedTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads only the rows the RecyclerView has attached, each through its tx label.
     */
    private fun Activity.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.items)
        idleUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tx).text.toString() }
    }

    @Test
    fun launchShowsMainScreenFromFeed() {
        serve()
        // With com.test.theme.sand installed, only the two other themes are expected; the offline
        // relaunch, with nothing installed, lists all three.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.test.theme.sand" })
        val activity = launch()

        // The served feed should replace the 4.8 and 500+ defaults with 4.6 and 10000+.
        assertEquals("4.6", activity.text(R.id.app_rt))
        assertEquals("10000+", activity.text(R.id.app_dl))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.more_apps).visibility)
        assertEquals(listOf("Red Sun", "Blue Sea"), activity.names())
        assertEquals("com.test.launcher", AppHelper.MAIN_P)
        assertEquals("com.test.launcher.ThemeActivity", AppHelper.MAIN_C)
        val previews = activity.findViewById<RecyclerView>(R.id.view_pager)
        assertEquals(5, previews.adapter!!.itemCount)
        val images = listOf(previews.getChildAt(0), activity.findViewById<RecyclerView>(R.id.items).getChildAt(0))
            .map { it.findViewById<ImageView>(R.id.im) }
        // Images load off the main thread, so the test waits until the first preview and the first
        // theme row both have a drawable.
        idleUntil { images.all { it.drawable != null } }
        images.forEach { assertNotNull(it.drawable) }
        val banner = activity.findViewById<FrameLayout>(R.id.banner).getChildAt(0) as Banner
        // The banner should span the full display width in pixels.
        assertEquals(activity.resources.displayMetrics.widthPixels, banner.layoutParams.width)
        assertTrue(ShadowLog.getLogsForTag("StartApp").any { it.msg.startsWith("splash") })
    }

    @Test
    fun relaunchLoadsAgainAndOfflineFromCache() {
        serve()
        // Built without launch(), so it only waits for the items that the second launch should
        // then read from the cache.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { AppHelper.items.isNotEmpty() }
        first.destroy()
        // reset() clears AppHelper and points the feed at an unreachable port, and the network is
        // marked down, so only stored data can fill the screen.
        reset()
        setOnline(false)

        val activity = launch()
        assertEquals("4.6", activity.text(R.id.app_rt))
        assertEquals(listOf("Red Sun", "Sand Dune", "Blue Sea"), activity.names())
    }

    @Test
    fun reloadSwapsTheShownListOnTheMainThread() {
        serve()
        val activity = launch()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.test.theme.sand" })
        // Sand is installed after the first load, so this run should drop it from the list.
        AppHelper.execute(activity, AppLayout(activity))
        // Let the feed thread finish its load without running the main looper.
        AppHelper.cancel()
        // The feed thread is read by reflection from AppHelper's private field; the wait ends
        // after at most 10 s.
        val thread = AppHelper::class.java.getDeclaredField("thread").apply { isAccessible = true }
        (thread.get(null) as ExecutorService).awaitTermination(10, TimeUnit.SECONDS)
        // Three items remain until the main looper runs and two after, so the new list must be
        // swapped in on the main thread.
        assertEquals(3, AppHelper.items.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Red Sun", "Blue Sea"), AppHelper.items.map { it.name })
    }

    @Test
    fun offlineWithoutCacheShowsDefaultsAndNoBanner() {
        setOnline(false)
        val activity = launch()
        // With no cache and no network, the reset() defaults show, more_apps is hidden and no
        // banner is added.
        assertEquals("4.8", activity.text(R.id.app_rt))
        assertEquals("500+", activity.text(R.id.app_dl))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.more_apps).visibility)
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.banner).childCount)
    }

    @Test
    fun badDaikAndMissingFieldsDoNotStopTheRest() {
        // An unusable daik value and a theme with only a package name, which the test expects to
        // be tolerated.
        serve("""{"daik":"%%","themes":[{"packageName":"com.test.theme.bare"},
            {"name":"Own","packageName":"vija.green.plant.launcher","rating":3.5,"downloads":70}]}""")
        val activity = launch()
        // The entry with this app's own package gives 3.5 and 70+ and is left out of the list, the
        // bare entry shows with an empty name, and MAIN_P stays empty.
        assertEquals("3.5", activity.text(R.id.app_rt))
        assertEquals("70+", activity.text(R.id.app_dl))
        assertEquals(listOf(""), activity.names())
        assertEquals("", AppHelper.MAIN_P)
    }

    @Test
    fun getStatusRules() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val now = System.currentTimeMillis()
        val min = 60000L
        // Each argument says how many ms ago the event happened; count is stored as retcount.
        fun status(apply: Long, rate: Long, popup: Long, count: Int): Boolean {
            activity.getSharedPreferences("pref", 0).edit().putLong("aplytime", now - apply)
                .putLong("rettime", now - rate).putLong("sowtime", now - popup).putInt("retcount", count).commit()
            return AppHelper.getStatus(activity)
        }
        // Passing case: applied 1 min ago, after the popup 6 min ago; rated 16 min ago; popup
        // older than 5 min; count 0.
        assertTrue(status(min, 16 * min, 6 * min, 0))
        assertFalse(status(7 * min, 16 * min, 6 * min, 0)) // no apply since the last popup
        assertFalse(status(min, 14 * min, 6 * min, 0)) // rated less than 15 minutes ago
        assertFalse(status(min, 16 * min, 4 * min, 3)) // popup less than 5 minutes ago
        assertFalse(status(min, 16 * min, 6 * min, 4)) // over 3 ratings: 5 h times the count
        // With retcount 4 the wait is 4 × 5 h = 20 h, so a rating 21 h ago passes where 16 min
        // failed.
        assertTrue(status(min, 21 * 60 * min, 6 * min, 4))
    }

    @Test
    fun ratePromptAfterLoadStoresTimesAndOpensStore() {
        serve()
        val now = System.currentTimeMillis()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0)
        // Applied now, popup 10 min ago and rating about 16.7 min ago meet every rule, so the
        // prompt should follow the load.
        prefs.edit().putLong("aplytime", now).putLong("sowtime", now - 600000).putLong("rettime", now - 1000000).commit()
        val activity = launch()

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Do you like this Theme?", shadowOf(dialog).title)
        // Showing the prompt stamps sowtime; pressing yes should raise retcount, stamp rettime and
        // open the store.
        assertTrue(prefs.getLong("sowtime", 0) >= now)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, prefs.getInt("retcount", 0))
        assertTrue(prefs.getLong("rettime", 0) >= now)
        assertEquals("market://details?id=vija.green.plant.launcher", shadowOf(activity).nextStartedActivity.dataString)
    }
}
