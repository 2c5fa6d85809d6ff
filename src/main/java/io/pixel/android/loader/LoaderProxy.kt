package io.pixel.android.loader

import android.widget.ImageView
import io.pixel.android.Pixel
import io.pixel.android.config.PixelOptions
import io.pixel.android.loader.cache.memory.BitmapMemoryCache
import io.pixel.android.loader.load.ImageLoad
import io.pixel.android.loader.load.ViewLoad

object LoaderProxy {
    /**
     * Sets a cached bitmap at once, otherwise reads it on the network pool.
     */
    fun loadImage(imageView: ImageView, path: String, pixelOptions: PixelOptions?, mainThread: Pixel.MainThreadExecutor): ImageLoad {
        // Width and height are read now; a view that has not been laid out yet gives 0 for both.
        val viewLoad = ViewLoad(imageView.width, imageView.height, path)
        val imageLoad = ImageLoad(imageView, viewLoad, mainThread)
        // A recycled view shows only the bitmap of the path it was last asked for.
        imageView.tag = path
        // A hit is set on the calling thread with no task queued, so PixelTest sees the drawable
        // at once.
        val bitmap = BitmapMemoryCache[viewLoad.hashCode()]
        if (bitmap != null) imageView.setImageBitmap(bitmap)
        else mainThread.networkThread.submit(imageLoad)
        return imageLoad
    }
}
