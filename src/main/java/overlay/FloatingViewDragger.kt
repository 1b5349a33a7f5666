/*
 * Lets an overlay view, placed through the WindowManager, be dragged by touch and snap to the
 * nearer side edge on release. onTouch passes each event to a GestureDetector whose callbacks are
 * this class. onDown records where the finger sits inside the view, onScroll moves the window by
 * changing the shared layoutParams, and onSingleTapUp forwards a click. On ACTION_UP, onTouch
 * first starts a short horizontal snap animation, and isAnimating blocks new drags and snaps until
 * it ends.
 */
package overlay

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.max

class FloatingViewDragger(
    private val activity: Activity,
    private var screenHeight: Int,
    private val layoutParams: WindowManager.LayoutParams,
    private val view: View
) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
    private val windowManager: WindowManager = activity.windowManager
    private val gestureDetector: GestureDetector = GestureDetector(activity, this)
    private var dragEnabled = true
    private var touchStartX = 0
    private var touchStartY = 0
    private var isAnimating = false

    /**
     * dragEnabled is set only here, so a gesture that begins during a snap stays undraggable to
     * its end, and the old touch offsets are kept.
     */
    override fun onDown(motionEvent: MotionEvent): Boolean {
        if (!isAnimating) {
            touchStartX = motionEvent.x.toInt()
            touchStartY = motionEvent.y.toInt()
        }
        dragEnabled = !isAnimating
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (dragEnabled) {
            // rawX is in screen coordinates, so subtracting the in-view offset keeps the finger on
            // the same spot of the view, e.g. rawX 300 with touchStartX 40 gives x 260. The clamp
            // stops only left and top overflow.
            layoutParams.x = max((e2.rawX).toInt() - touchStartX, 0)
            layoutParams.y = max((e2.rawY).toInt() - touchStartY, 0)
            windowManager.updateViewLayout(view, layoutParams)
        }
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        view.performClick()
        return true
    }

    private fun animateSnap(view: View, from: Int, to: Int) {
        // A second ACTION_UP during a running snap is ignored, including its bottom correction.
        if (isAnimating) return
        isAnimating = true

        // Keep the view at least 10% of the screen height above the bottom edge
        if (layoutParams.y >= screenHeight - (view.height + 0.1 * screenHeight.toDouble())) {
            layoutParams.y = (screenHeight - (view.height + 0.1 * screenHeight.toDouble())).toInt()
            windowManager.updateViewLayout(view, layoutParams)
        }

        val animator = ValueAnimator.ofInt(from, to)
        // Only x is animated; y keeps whatever the bottom check left.
        animator.addUpdateListener { animation: ValueAnimator ->
            layoutParams.x = animation.animatedValue as Int
            windowManager.updateViewLayout(view, layoutParams)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Clearing the flag on both end and cancel lets the next onDown re-enable dragging.
            override fun onAnimationEnd(animation: Animator) { isAnimating = false }
            override fun onAnimationCancel(animation: Animator) { isAnimating = false }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.duration = 100
        animator.start()
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // Snap to the nearer horizontal screen edge
            val viewPositionX = layoutParams.x
            // The view centre decides the side: width 1080, view width 100, x 500 gives centre 550
            // ≥ 540, so it snaps to 980.
            val currentViewX = viewPositionX + view.width / 2
            val screenWidth = ScreenUtils.getScreenWidth(windowManager)
            if (currentViewX < screenWidth / 2) animateSnap(view, viewPositionX, 0)
            else animateSnap(view, viewPositionX, screenWidth - view.width)
        }
        return gestureDetector.onTouchEvent(motionEvent)
    }

    /**
     * The new height takes effect on the next snap's bottom limit.
     */
    fun setScreenHeight(height: Int) { this.screenHeight = height }
}
