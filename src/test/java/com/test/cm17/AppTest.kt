package com.test.cm17

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Runs the main looper until [done] holds, while the feed and image threads work (10 s at most). */
fun idleUntil(done: () -> Boolean) {
    // 500 rounds of 20 ms looper time and 20 ms real sleep, about 10 s; on timeout it returns
    // silently and the caller's assertion fails.
    for (i in 0 until 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
}

/** Presses a dialog button and runs what it posts. */
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    // The click only posts work to the main looper; idle() runs it.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Serves stubs/feed on 127.0.0.1 (daik.json as [feed] when given, its thumbnails at this server)
 * and points the app's feed at it; counts the requests.
 */
class FeedServer(feed: String? = null) : AutoCloseable {
    val requests = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port, which host reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val host = "127.0.0.1:${server.address.port}"

    init {
        val json = (feed ?: File("stubs/feed/daik.json").readText()).replace("127.0.0.1:8000", host)
        server.createContext("/") { ex ->
            requests.incrementAndGet()
            val name = ex.requestURI.path.substring(1)
            // Any other path is read from stubs/feed by name, so /sea.png gives
            // stubs/feed/sea.png.
            val bytes = if (name == "daik.json") json.toByteArray() else File("stubs/feed", name).readBytes()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("cm17.feed", "http://$host/daik.json")
    }

    /**
     * stop(0) closes the server at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var server: FeedServer? = null

    @Before
    fun reset() {
        // AppHelper is an object, kept between tests; no test reaches the feed unless it serves one.
        AppHelper.items.clear()
        AppHelper.MAIN_P = ""
        AppHelper.MAIN_C = ""
        AppHelper.rt = 4.8f
        AppHelper.dls = 500
        // Tests that serve nothing point at a local port, so the feed never reaches the network.
        System.setProperty("cm17.feed", "http://127.0.0.1:9/daik.json")
    }

    @After
    fun stop() {
        server?.close()
    }

    /**
     * Kept so that stop() closes it after the test.
     */
    fun serve(feed: String? = null) = FeedServer(feed).also { server = it }

    fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(online)
    }

    /** Starts MainActivity as the launcher does and waits until the feed has answered. */
    fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // app_rt gets text even when the feed fails (default 4.8), so this also returns offline.
        idleUntil { activity.findViewById<TextView>(R.id.app_rt).text.isNotEmpty() }
        return activity
    }
}
