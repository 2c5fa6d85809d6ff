/*
 * Shows the shared AppHelper.items list in a RecyclerView, inflating either a vertical or a
 * horizontal item layout and sizing each thumbnail to match. Tapping a row passes that item's
 * package name to AppLayout.openApp. Horizontal rows reuse one thumbnail height measured from the
 * first laid-out image and stored in AppHelper.moreHeight. Until that value is set, each new
 * holder registers a one-shot layout listener to measure it.
 */
package com.test.cm17

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.pixel.android.Pixel

class Adapter(private val vertical: Boolean = false, val appLayout: AppLayout) :
    RecyclerView.Adapter<Adapter.Companion.RV>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RV {
        val av: View =
            LayoutInflater.from(parent.context)
                .inflate(if (vertical) R.layout.itv else R.layout.it, parent, false)
        return RV(av, vertical)
    }

    companion object {
        class RV(itemView: View, vertical: Boolean) : RecyclerView.ViewHolder(itemView) {
            private val text = itemView.findViewById<TextView>(R.id.tx)
            private val image = itemView.findViewById<ImageView>(R.id.im)

            init {
                if (vertical) {
                    val dm = itemView.context.resources.displayMetrics
                    // The vertical thumbnail is screen width / 3.1 wide and 1.2 times that tall.
                    // For example, a 1080 px screen gives 348 px wide and 417 px tall.
                    image.layoutParams.width = (dm.widthPixels / 3.1f).toInt()
                    image.layoutParams.height = (image.layoutParams.width * 1.2f).toInt()
                } else {
                    if (AppHelper.moreHeight > 0) {
                        // With a known height, the width is height / 1.2. For example, a
                        // moreHeight of 240 gives a thumbnail 200 px wide.
                        image.layoutParams.width = (AppHelper.moreHeight / 1.2f).toInt()
                        image.layoutParams.height = AppHelper.moreHeight
                    } else {
                        // Measure the first laid-out image once and reuse its height for later items
                        itemView.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // The listener removes itself so it fires once per holder. Every
                                // holder created before the first measurement registers its own
                                // listener, so the last one to fire sets the value.
                                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                AppHelper.moreHeight = image.height
                            }
                        })
                    }
                }
            }

            fun bind(app: App) {
                text.text = app.name
                Pixel.load(app.urlThumb, imageView = image)
            }
        }
    }

    override fun onBindViewHolder(holder: RV, position: Int) {
        // position indexes AppHelper.items directly. AppHelper.execute replaces that list only on
        // the main thread, so binding and getItemCount see the same contents.
        val app = AppHelper.items[position]
        holder.bind(app)
        holder.itemView.setOnClickListener {
            // The captured app, not the position, is used, so a click opens the package bound to
            // this row.
            appLayout.openApp(app.packageName)
        }
    }

    override fun getItemCount(): Int {
        return AppHelper.items.size
    }
}
