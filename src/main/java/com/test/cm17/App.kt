/*
 * One theme feed entry; time orders items newest first.
 */
package com.test.cm17

data class App(val name: String, val packageName: String, val urlThumb: String, val downloads : Int, val rating : Float, val time : Long)
