/*
 * Loads an image from a URL into an ImageView through one static entry point. Each load call
 * reuses a single Pixel instance, checks the url with UrlValidator and, on a non-null result,
 * passes the path, options, view and a main-thread executor to LoaderProxy. MainThreadExecutor
 * posts each runnable to a Handler on the main looper.
 */
package io.pixel.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import io.pixel.android.config.PixelOptions
import io.pixel.android.loader.LoaderProxy
import io.pixel.android.loader.load.ImageLoad
import io.pixel.android.utils.UrlValidator
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Pixel private constructor() {

    private val mainThread = MainThreadExecutor()

    private fun loadImage(path: String, pixelOptions: PixelOptions?, imageView: ImageView): ImageLoad = LoaderProxy.loadImage(imageView, path, pixelOptions, mainThread)

    // Posts callbacks to the main looper; downloads run on the fixed network pool
    class MainThreadExecutor : Executor {
        internal val networkThread: ExecutorService = Executors.newFixedThreadPool(3)
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {

        const val TAG = "Pixel"

        var context: Context? = null
        private var pixel: Pixel? = null

        /**
         * Returns the stored Pixel, creating and storing one only on the first call.
         */
        private fun init() = pixel ?: Pixel().also { pixel = it }

        /**
         * When validateURL returns null nothing is loaded, but the Pixel is still returned; the
         * ImageLoad from loadImage is dropped.
         */
        @JvmStatic
        fun load(url: String? = null, pixelOptions: PixelOptions? = null, imageView: ImageView) = init().also { pixel  ->
            UrlValidator.validateURL(url)?.let { pixel.loadImage(it, pixelOptions, imageView) }
        }
    }
}
