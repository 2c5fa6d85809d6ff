package com.test.cm17

data class App(val t: String, val p: String, val u: String, val d : Int, val r : Float, val l : Long)
