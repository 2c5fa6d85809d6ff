package io.pixel.android.loader.load

import io.pixel.android.utils.getUniqueIdentifier

class ViewLoad(var width: Int, var height: Int, val path: String) {
    private val id = path.getUniqueIdentifier()

    override fun equals(other: Any?): Boolean {
        // Equal whenever width + height + id match, so 100x200 and 200x100 of one path are equal.
        return other != null && (other is ViewLoad) && (other.hashCode() == this.hashCode())
    }

    override fun hashCode(): Int {
        return width + height + id
    }

    override fun toString(): String {
        return hashCode().toString()
    }
}
