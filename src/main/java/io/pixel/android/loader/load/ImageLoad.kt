package io.pixel.android.loader.load

import android.graphics.BitmapFactory
import android.widget.ImageView
import io.pixel.android.Pixel
import io.pixel.android.config.PixelLog
import io.pixel.android.loader.cache.memory.BitmapMemoryCache
import java.net.URL

/**
 * Reads the bytes of an http(s) URL or an asset path, decodes them, caches the bitmap and sets it
 * on the view through the main thread.
 */
class ImageLoad(private val imageView: ImageView, private val viewLoad: ViewLoad, private val mainThread: Pixel.MainThreadExecutor) : Runnable {

    override fun run() {
        val path = viewLoad.path
        try {
            val bytes = if (path.startsWith("http://") || path.startsWith("https://")) URL(path).readBytes()
            else Pixel.context!!.assets.open(path).use { it.readBytes() }
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // decodeByteArray gives null for bytes it cannot decode; that is logged and nothing is
            // cached.
            if (bitmap == null) {
                PixelLog.debug(Pixel.TAG, "Cannot decode $path")
                return
            }
            BitmapMemoryCache.put(viewLoad.hashCode(), bitmap)
            // Checked again on the main thread: if the view was reused for another path meanwhile,
            // the bitmap is not set.
            mainThread.execute { if (imageView.tag == path) imageView.setImageBitmap(bitmap) }
        } catch (e: Exception) {
            // Any failure only logs, and the view keeps what it shows.
            PixelLog.debug(Pixel.TAG, "Cannot load $path: $e")
        }
    }
}
