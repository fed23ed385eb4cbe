/*
 * Turns raw touch events on a view into swipe and tap callbacks that subclasses can override. Each
 * event goes first to a GestureDetector whose listener sorts flings by axis and direction. Only
 * events the detector does not consume feed the tap timer, which stores the down time and calls
 * onClicked on a quick release. mTouchDowntime is the only state carried between events, so a down
 * must arrive before its matching up.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeClickTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector
    private val SWIPE_THRESHOLD = 100
    private val SWIPE_VELOCITY_THRESHOLD = 100
    private var mTouchDowntime: Long = 0
    private val MAX_TOUCH_DURATION = 100
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        var result = gestureDetector.onTouchEvent(event)
        if (!result) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                mTouchDowntime = event.eventTime
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Example: a down at eventTime 1000 and an up at 1080 give 80 ms, within the 100
                // ms limit, so onClicked runs; an up at 1150 gives 150 ms and nothing fires.
                val touchTime = event.eventTime - mTouchDowntime
                if (touchTime <= MAX_TOUCH_DURATION) {
                    result = onClicked()
                }
            }
        }
        return result
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1!!.y
                val diffX = e2.x - e1!!.x
                // The larger distance picks the axis: diffX 150, diffY 40 and velocityX 300 is
                // horizontal, passes both thresholds of 100, and because it is positive calls
                // onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        result = if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        result = if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    open fun onSwipeRight(): Boolean {
        return false
    }

    open fun onSwipeLeft(): Boolean {
        return false
    }

    fun onSwipeTop(): Boolean {
        return false
    }

    fun onSwipeBottom(): Boolean {
        return false
    }

    open fun onClicked(): Boolean {
        return false
    }

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }
}
