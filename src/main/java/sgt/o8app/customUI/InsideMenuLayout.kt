/*
 * A ConstraintLayout whose measured width animates between zero and 82% of the screen width,
 * keeping the height the superclass measured. toggle flips the expanded flag and starts an
 * animator (300 ms opening, 150 ms closing). The animator writes its progress into animPercent,
 * whose setter requests layout, so onMeasure reruns and derives the width from the flag and the
 * progress. The layout starts at zero width because animPercent begins at 1 with expanded false.
 */
package sgt.o8app.customUI

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class InsideMenuLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

  private var menuWidth = 0.0
  private var expanded = false

  private var animPercent = 0f
    set(value) {
      field = value
      requestLayout()
    }

  init {
    initWidth()
  }

  private fun initWidth() {
    animPercent = 1f

    val metrics = resources.displayMetrics
    menuWidth = 0.82 * metrics.widthPixels
  }

  /**
   * The animator writes each animated value into animPercent, which drives the width.
   */
  @SuppressLint("AnimatorKeep")
  private fun animateMenu(duration: Long) {
    val anim = ValueAnimator.ofFloat(0f, 1f)
    anim.addUpdateListener { animPercent = it.animatedValue as Float }
    anim.duration = duration
    anim.start()
  }

  fun toggle(): Boolean {
    expanded = !expanded
    animateMenu(if (expanded) 300 else 150)
    return expanded
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // The width follows the animation progress: it grows while expanding and shrinks while collapsing.
    val animatedWidth = if (expanded) {
      (menuWidth * animPercent).toInt()
    } else {
      (menuWidth - menuWidth * animPercent).toInt()
    }
    // Example: on a 1080 px screen menuWidth is 885.6, and collapsing at progress 0.25 gives 664
    // px.
    setMeasuredDimension(animatedWidth, measuredHeight)
  }
}
