/*
 * Supplies five fixed preview screenshots to both the inline preview list and the fullscreen
 * pager. Position n loads the asset screens/screen_(n+1).webp through Pixel. Tapping an item calls
 * AppLayout.toggleFull with that position, so the fullscreen pager opens on the same image.
 */
package com.test.cm17

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import io.pixel.android.Pixel

class PreAdapter(private val fullscreen: Boolean,private val appLayout: AppLayout) :
    RecyclerView.Adapter<PreAdapter.Companion.RV>() {

    companion object {
        open class RV (fullscreen: Boolean,itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val image = itemView.findViewById<ImageView>(R.id.im)
            init {
                // In fullscreen mode each page is stretched to fill the pager, overriding the size
                // inflated from the layout.
                if(fullscreen){itemView.layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT}
            }
            fun bind(path: String) {
                Pixel.load("screens/screen_$path.webp", imageView = image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RV (
        fullscreen,
        LayoutInflater.from(parent.context).inflate(R.layout.prev, parent, false)
    )

    /**
     * Fixed at five, matching the screen_1 to screen_5 assets requested in bind.
     */
    override fun getItemCount(): Int = 5

    override fun onBindViewHolder(holder: RV, position: Int) {
        holder.bind((position + 1).toString())
        holder.itemView.setOnClickListener { appLayout.toggleFull(position) }
    }

}
