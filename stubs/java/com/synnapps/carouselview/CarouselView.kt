// Stand-in for CarouselView (com.synnapps.carouselview), which no registry here serves:
// only the members Petram calls.
package com.synnapps.carouselview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages built by a [ViewListener] in a ViewPager, with a row of dots below them, that advances to the
 * next page (wrapping round) every slide interval until paused.
 */
class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val pager = ViewPager(context)
    private val indicator = Indicator(context)
    private val timer = Handler(Looper.getMainLooper())
    private var viewListener: ViewListener? = null
    private var imageClickListener: ImageClickListener? = null
    private var slideInterval = 0
    private var paused = false

    private val advance = object : Runnable {
        override fun run() {
            if (pageCount > 1) pager.setCurrentItem((pager.currentItem + 1) % pageCount, true)
            restartTimer()
        }
    }

    var pageCount: Int = 0
        set(value) {
            field = value
            pager.adapter?.notifyDataSetChanged()
            indicator.invalidate()
            restartTimer()
        }

    init {
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = if (viewListener == null) 0 else pageCount

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = viewListener!!.setViewForPosition(position)
                page.setOnClickListener { imageClickListener?.onClick(position) }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }

            override fun getItemPosition(item: Any): Int = POSITION_NONE
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = indicator.invalidate()
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val dotsHeight = (24 * resources.displayMetrics.density).toInt()
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, dotsHeight, Gravity.BOTTOM))
    }

    fun setViewListener(listener: ViewListener) {
        viewListener = listener
        pager.adapter?.notifyDataSetChanged()
    }

    fun setImageClickListener(listener: ImageClickListener?) {
        imageClickListener = listener
    }

    /** Colour of the dot of the page shown. */
    fun setFillColor(color: Int) {
        indicator.fillPaint.color = color
        indicator.invalidate()
    }

    /** Milliseconds between automatic page turns; 0 or less turns them off. */
    fun setSlideInterval(interval: Int) {
        slideInterval = interval
        paused = false
        restartTimer()
    }

    /** Stops the automatic page turns. */
    fun pauseCarousel() {
        paused = true
        timer.removeCallbacks(advance)
    }

    /** Sets a new slide interval and starts counting it afresh, unless the carousel is paused. */
    fun reSetSlideInterval(interval: Int) {
        slideInterval = interval
        restartTimer()
    }

    private fun restartTimer() {
        timer.removeCallbacks(advance)
        if (!paused && slideInterval > 0 && pageCount > 1 && isAttachedToWindow) {
            timer.postDelayed(advance, slideInterval.toLong())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartTimer()
    }

    override fun onDetachedFromWindow() {
        timer.removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    /** One dot per page; the current page's dot is filled with the fill colour. */
    private inner class Indicator(context: Context) : View(context) {
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(128, 255, 255, 255) }

        override fun onDraw(canvas: Canvas) {
            if (pageCount < 2) return
            val radius = 3 * resources.displayMetrics.density
            val spacing = radius * 4
            var x = (width - spacing * (pageCount - 1)) / 2f
            for (page in 0 until pageCount) {
                canvas.drawCircle(x, height / 2f, radius, if (page == pager.currentItem) fillPaint else pagePaint)
                x += spacing
            }
        }
    }
}
