/*
 * Hands the create, back and destroy callbacks to one AppLayout built with this activity; back
 * skips the default handler, and layout teardown runs before super.onDestroy.
 */
package com.test.cm17

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    private val appLayout = AppLayout(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appLayout.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        appLayout.onBackPressed()
    }

    override fun onDestroy() {
        appLayout.onDestroy()
        super.onDestroy()
    }
}
