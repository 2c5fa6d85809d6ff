package io.pixel.android.config

/**
 * Options for one load; the app passes none.
 */
class PixelOptions
