/*
 * Supplies ViewPager pages that each show one Offer.Image loaded with Picasso into ivActivate,
 * with progressBar visible until the load ends. In fitWidth mode every page takes the full pager
 * width, and the image is scaled to the screen width but capped at the screen height. Otherwise
 * all pages share the height from fixedHeight. getPageWidth then gives each page the fraction of
 * the width that keeps its image's aspect ratio, so several pages can be visible at once. Taps
 * report the page position to the optional listener.
 */
package org.app.interfaces.profile.gallery

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.giftlab.tank.R
import org.app.data.Offer
import org.app.dpToPx
import org.app.getScreenHeight
import org.app.getScreenWidth

class ImagePagerAdapter(private val context: Context, private val images: List<Offer.Image>?, private val fitWidth: Boolean, private val listener: OnImageClickListener?) : PagerAdapter() {

    interface OnImageClickListener {
        fun onImageClick(position: Int)
    }

    // Smallest height at which every image fits the screen width; portrait images take half of it
    val fixedHeight: Int
        get() {
            // Example with screenWidth 1000: a landscape 800x600 image gives 960/800 = 1.2 and a
            // height of 720. A portrait 400x800 image gives 470/400 = 1.175 and a height of 940,
            // so the result is 720.
            val screenWidth = getScreenWidth(context)
            var minHeight = Int.MAX_VALUE
            images?.forEach {
                val f: Float
                if (it.height > it.width) {
                    val f1 = screenWidth * 0.94f / 2 / it.width
                    f = it.height * f1
                } else {
                    val f1 = screenWidth * 0.96f / it.width
                    f = it.height * f1
                }
                if (f < minHeight) {
                    minHeight = f.toInt()

                }
            }
            // This is recomputed on every access; a null or empty list leaves Int.MAX_VALUE.
            return minHeight
        }

    override fun instantiateItem(container: View?, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gallery, null, false)
        images?.get(position)?.let { image ->
            val file = try {
                // If reading file throws, the string "empty" is handed to Picasso instead.
                image.file

            } catch (e: Exception) {
                "empty"
            }
            // Pages of both modes report clicks.
            view.setOnClickListener {
                listener?.onImageClick(position)
            }
            if (fitWidth) {
                loadImageFitWidth(image, file, view)
            } else {
                loadImageFitHeight(image, file, view)
            }
            (container as ViewPager).addView(view, 0)
        }
        return view
    }

    private fun loadImageFitHeight(image: Offer.Image, file: String?, view: View) {
        val f = fixedHeight.toFloat()
        // The width keeps the aspect ratio; a height of 720 and a 400x800 image give w = 360.
        val w = f / image.height * image.width

        val lp = view.findViewById<View>(R.id.ivActivate).layoutParams
        lp.height = f.toInt()
        view.findViewById<View>(R.id.ivActivate).layoutParams = lp

        view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        // The 5dp right padding separates neighbouring partial-width pages.
        view.findViewById<View>(R.id.ivActivate).setPadding(0, 0, dpToPx(context, 5).toInt(), 0)
        Picasso.with(context).load(file)
                .resize(w.toInt(), f.toInt())
                .into(view.findViewById(R.id.ivActivate), object : Callback {
                    override fun onSuccess() {
                        view.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    }

                    override fun onError() {
                        view.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    }
                })
    }

    private fun loadImageFitWidth(image: Offer.Image, file: String?, view: View) {
        var w = getScreenWidth(context)
        // The image is scaled to the screen width; if that is taller than the screen, the height
        // is capped and the width shrinks by the same ratio.
        var f = w / image.width * image.height
        if (f > getScreenHeight(context)) {
            f = getScreenHeight(context)
            w = f / image.height * image.width
        }
        // The cast requires ivActivate's parent in item_gallery to be a FrameLayout; otherwise a
        // ClassCastException is thrown.
        val lp = view.findViewById<View>(R.id.ivActivate).layoutParams as FrameLayout.LayoutParams
        lp.height = f.toInt()
        view.findViewById<View>(R.id.ivActivate).layoutParams = lp

        view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        Picasso.with(context).load(file)
                .resize(w.toInt(), f.toInt())
                .into(view.findViewById(R.id.ivActivate), object : Callback {
                    override fun onSuccess() {
                        view.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    }

                    override fun onError() {
                        view.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    }
                })
    }

    /**
     * This removes the same view that instantiateItem returned, which is also what
     * isViewFromObject compares against.
     */
    override fun destroyItem(container: View?, position: Int, `object`: Any?) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Example: a fixedHeight of 720 and a 400x800 image give a scale of 0.9, so on a 1000-pixel
     * screen the page takes 360/1000 = 0.36 of the pager width.
     */
    override fun getPageWidth(position: Int): Float {
        return when {
            images?.get(position) == null -> 1f
            fitWidth -> 1f
            else -> {
                val width = getScreenWidth(context)
                val f = fixedHeight.toFloat() / images[position].height
                images[position].width * f / width
            }
        }
    }

    /**
     * A null image list yields no pages.
     */
    override fun getCount() = images?.size ?: 0
}
