package io.pixel.android.utils

/**
 * Example: " x " gives "x"; null, "" and "   " give null.
 */
object UrlValidator {
    /**
     * The path to load, or null when there is nothing to load.
     */
    fun validateURL(url: String?): String? = url?.trim()?.takeIf { it.isNotEmpty() }
}
