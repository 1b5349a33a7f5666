/*
 * Notice dialog with a 647:509 ratio and a 0.9 width ratio that touches outside do not cancel.
 * Back dismisses it. The buy button calls the public listener's onAction and leaves the dialog
 * open, and it does nothing while listener is null. listener is read at click time, so it can be
 * assigned before or after show.
 */
package sgt.o8app.ui.bank.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import sgt.o8app.R

class SubNoticeDialog(context: Context) : RatioDialog(context) {
  private val mIvBack by lazy { findViewById<ImageView>(R.id.ivSubBack) }
  private val mIvBuy by lazy { findViewById<ImageView>(R.id.ivSubNoticeBuy) }

  override fun getLayoutRes() = R.layout.dialog_sub_notice

  override fun getRatio() = Ratio(647, 509)

  override fun getWidthRatio(): Double = 0.9

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)

    setCanceledOnTouchOutside(false)
    mIvBack.setOnClickListener(::dismissOnClick)
    mIvBuy.setOnClickListener(::notifyListener)
  }

  private fun dismissOnClick(@Suppress("UNUSED_PARAMETER") v: View) {
    dismiss()
  }

  private fun notifyListener(@Suppress("UNUSED_PARAMETER") v: View) {
    listener?.onAction()
  }

  var listener: Listener? = null

  interface Listener {
    fun onAction()
  }
}
