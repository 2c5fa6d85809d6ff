/*
 * Holds bitmaps by Int key and evicts the least recently used entries first.
 */
package io.pixel.android.loader.cache.memory

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(private val memoryCache: BitmapMemoryCache, cacheSize: Int) : LruCache<Int, Bitmap>(cacheSize) {
    /**
     * Weighs each entry in kilobytes, so 8,192 bytes counts as 8 and cacheSize is in kilobytes.
     */
    override fun sizeOf(key: Int, value: Bitmap?) : Int = value!!.byteCount / 1024
}
