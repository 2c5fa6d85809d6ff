/*
 * Describes an image load by target size and path, with matching loads equal and hashed alike.
 */
package io.pixel.android.loader.load

import io.pixel.android.utils.getUniqueIdentifier

class ViewLoad(var width: Int, var height: Int, val path: String) {
    private val id = path.getUniqueIdentifier()

    override fun equals(other: Any?): Boolean {
        return other is ViewLoad && other.width == width && other.height == height && other.path == path
    }

    override fun hashCode(): Int {
        // Mixes the dimensions, then adds the path's identifier: width 2 and height 3 give
        // 31*(62+3)+id = 2015+id.
        return 31 * (31 * width + height) + id
    }

    override fun toString(): String {
        return hashCode().toString()
    }
}
