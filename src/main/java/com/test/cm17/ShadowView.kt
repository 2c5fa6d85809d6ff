package com.test.cm17

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The container that holds a section of the main screen (app_content, more_apps).
 */
class ShadowView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
