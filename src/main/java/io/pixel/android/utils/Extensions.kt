/*
 * Uses a string's hashCode as its id; distinct strings may collide.
 */
package io.pixel.android.utils

fun String.getUniqueIdentifier(): Int = hashCode()
