/*
 * Writes debug messages to the Android log under a caller-given tag.
 */
package io.pixel.android.config

import android.util.Log

object PixelLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
