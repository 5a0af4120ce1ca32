/*
 * Html.fromHtml calls getDrawable for each image source; the first call for a source starts one
 * Picasso load and keeps its target, so later calls for that source start nothing. A loaded bitmap
 * is stored under its source, and the html is parsed again with this same getter, which now
 * returns the stored picture. A failed load keeps its target, so that source is not requested
 * again and keeps its empty drawable.
 */
package org.app.interfaces.imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Gives each <img> of the html its picture, or an empty drawable while it loads; when one arrives
 * later, the text view is rendered again from the html so that the picture shows.
 */
class HtmlImageGetter(private val context: Context, private val textView: TextView, private val html: String?) : Html.ImageGetter {
    private val loaded = HashMap<String?, Drawable>()
    // Picasso holds targets weakly; the text view keeps this getter, and so its targets, alive.
    private val targets = HashMap<String?, Target>()

    init {
        textView.tag = this
    }

    override fun getDrawable(source: String?): Drawable {
        loaded[source]?.let { return it }
        if (!targets.containsKey(source)) {
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                    val drawable = BitmapDrawable(context.resources, bitmap)
                    // ImageSpan draws within the drawable's bounds, so without them the picture
                    // would take no space; here they are the bitmap's own pixel size, for example
                    // 64 by 32.
                    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                    loaded[source] = drawable
                    textView.text = Html.fromHtml(html, this@HtmlImageGetter, null)
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }
            targets[source] = target
            Picasso.with(context).load(source).into(target)
        }
        // A picture in Picasso's memory cache has arrived inside into() above.
        return loaded[source] ?: ColorDrawable(0)
    }
}
