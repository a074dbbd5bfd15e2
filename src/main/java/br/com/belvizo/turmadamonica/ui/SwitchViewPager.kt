/*
 * A ViewPager whose page swiping can be switched off; both touch overrides check one shared flag
 * before passing the event to ViewPager.
 */
package br.com.belvizo.turmadamonica.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwitchViewPager : ViewPager {
    private var enable: Boolean? = true

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // When the flag is false, && short-circuits, so ViewPager never sees the event and no drag
        // starts.
        return this.enable!! && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return this.enable!! && super.onTouchEvent(event)
    }

    /**
     * The change takes effect on the next touch event.
     */
    fun enableScroll(enable: Boolean?) {
        this.enable = enable
    }
}
