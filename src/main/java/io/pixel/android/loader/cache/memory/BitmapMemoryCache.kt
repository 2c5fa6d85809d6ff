package io.pixel.android.loader.cache.memory

import android.graphics.Bitmap
import android.os.Build
import io.pixel.android.config.PixelLog

object BitmapMemoryCache {
    // Get max available VM memory, exceeding this amount will throw an OutOfMemory exception. Storing it in a KB value.
    private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

    // Use 1/8th of the available memory for this memory cache.
    private val maxCacheSize = maxMemory / 8

    private val cache: BitmapLruCache

    init {
        PixelLog.debug(javaClass.simpleName, "Max JVM = $maxMemory")
        // maxCacheSize is in KB, so dividing by 1024 gives whole megabytes: a 256 MB heap gives 32
        // MB.
        PixelLog.debug(javaClass.simpleName, "Cache Size = ${maxCacheSize / 1024} MegaBytes")

        cache = BitmapLruCache(this, maxCacheSize)
    }

    // The cache itself is sized in KiloBytes; resizing is only possible from API 21.
    fun setCacheSize(cacheSizeInMegaBytes: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Converted to KB to match sizeOf; below API 21 this call does nothing.
            cache.resize(cacheSizeInMegaBytes * 1024)
            PixelLog.debug(javaClass.simpleName, "New Cache Size = $cacheSizeInMegaBytes MegaBytes")
        }
    }

    operator fun get(key: Int): Bitmap? = cache[key]

    fun put(key: Int, bitmap: Bitmap) =
        synchronized(cache) {
            if (get(key) == null) {
                cache.put(key, bitmap)
            }
        }

    fun clear(key: Int) = cache.remove(key)

    fun clear() = cache.evictAll()
}
