/*
 * Dialog that shows the given nickname and closes when its OK image is tapped. It gives
 * RatioDialog its layout, a 647:509 ratio and a 0.9 width ratio. Both views are looked up lazily
 * on first use, in onInitView, after super.onInitView has run.
 */
package sgt.o8app.ui.bank.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import sgt.o8app.R

class SubAlreadyDialog(
  ctx: Context,
  private val nickname: String
) : RatioDialog(ctx) {

  override fun getLayoutRes() = R.layout.dialog_sub_already

  private val mTvNickname by lazy { findViewById<TextView>(R.id.tvSubAlreadyNickname) }
  private val mIvOk by lazy { findViewById<ImageView>(R.id.ivSubAlreadyOk) }

  override fun getRatio() = Ratio(647, 509)

  override fun getWidthRatio(): Double = 0.9

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)

    mTvNickname.text = nickname
    mIvOk.setOnClickListener(::dismissOnClick)
  }

  private fun dismissOnClick(@Suppress("UNUSED_PARAMETER") v: View) {
    dismiss()
  }
}
