/*
 * Runs MainActivity in Robolectric on a 360×640 dp extra-high-density screen, against the feed
 * named by the cm17.feed property, then prints the visible view tree and saves a PNG of the
 * window. It waits first for the rating text, then until no visible ImageView lacks a drawable, so
 * both outputs show the loaded images.
 */
package com.test.cm17

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The app's start (README): Robolectric hosts MainActivity, the feed comes from the address in the
 * system property cm17.feed; prints what the main screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.app_rt).text.isNotEmpty() }
        idleUntil { !loading(activity.window.decorView) }
        println("Feed: ${System.getProperty("cm17.feed")}")
        show(activity.window.decorView, "")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    /**
     * A view counts as loading when it is visible and is an image with no drawable or a group
     * holding one; hidden subtrees never hold up the wait.
     */
    private fun loading(view: View): Boolean = view.visibility == View.VISIBLE &&
        (view is ImageView && view.drawable == null || view is ViewGroup && (0 until view.childCount).any { loading(view.getChildAt(it)) })

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Views without an id print no name; a view prints only with a name, text or image, but
        // its children are still walked.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val image = if ((view as? ImageView)?.drawable != null) " [image]" else ""
        if (name.isNotEmpty() || text.isNotEmpty() || image.isNotEmpty())
            println("$indent${view.javaClass.simpleName} $name$text$image")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
