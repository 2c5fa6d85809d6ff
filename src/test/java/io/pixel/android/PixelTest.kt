/*
 * Tests image loading through Pixel under Robolectric with native graphics, so bitmaps are really
 * decoded: an asset path, an http URL from a local FeedServer, and blank or unreachable paths.
 * Each test starts with an empty BitmapMemoryCache and sets Pixel.context, which asset reads need.
 */
package io.pixel.android

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.test.cm17.FeedServer
import com.test.cm17.idleUntil
import io.pixel.android.loader.cache.memory.BitmapMemoryCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PixelTest {
    private val imageView = ImageView(RuntimeEnvironment.getApplication())

    /**
     * Null while the view has no drawable.
     */
    private fun bitmap() = (imageView.drawable as BitmapDrawable?)?.bitmap

    @Before
    fun setUp() {
        Pixel.context = RuntimeEnvironment.getApplication()
        BitmapMemoryCache.clear()
    }

    @Test
    fun assetPathEndsWithBitmap() {
        Pixel.load("screens/screen_1.webp", imageView = imageView)
        idleUntil { bitmap() != null }
        assertEquals(180, bitmap()!!.width)
    }

    @Test
    fun httpUrlLoadsOnceThenFromCache() {
        FeedServer().use { server ->
            Pixel.load("http://${server.host}/sea.png", imageView = imageView)
            idleUntil { bitmap() != null }
            val first = bitmap()
            assertEquals(100, first!!.width)

            val again = ImageView(RuntimeEnvironment.getApplication())
            Pixel.load("http://${server.host}/sea.png", imageView = again)
            // The second view gets the cached bitmap at once, with no wait, and the server counts
            // only one request.
            assertSame(first, (again.drawable as BitmapDrawable).bitmap)
            assertEquals(1, server.requests.get())
        }
    }

    @Test
    fun blankOrUnreachableLoadsNothing() {
        // The blank path should load and log nothing, and the unreachable one a single Cannot load
        // line, so the tag holds exactly one entry.
        Pixel.load("  ", imageView = imageView)
        Pixel.load("http://127.0.0.1:9/none.png", imageView = imageView)
        idleUntil { ShadowLog.getLogsForTag(Pixel.TAG).any { it.msg.startsWith("Cannot load") } }
        assertEquals(1, ShadowLog.getLogsForTag(Pixel.TAG).size)
        assertNull(imageView.drawable)
    }
}
