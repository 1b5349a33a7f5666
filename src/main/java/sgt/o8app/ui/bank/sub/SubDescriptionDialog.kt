/*
 * Dialog that shows an image that Glide loads from the given URL. Its back button dismisses it,
 * and its cancel button opens the Google Play subscriptions page through an ACTION_VIEW intent.
 * Opening that page does not dismiss the dialog, and touches outside never cancel it. It uses the
 * same 647:764 ratio and 0.9 width ratio as SubAwardDialog.
 */
package sgt.o8app.ui.bank.sub

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import sgt.o8app.R

class SubDescriptionDialog(ctx: Context, private val url: String) : RatioDialog(ctx) {

  val ivContent: ImageView by lazy { findViewById<ImageView>(R.id.ivSubDesContent) }
  val ivBack: ImageView by lazy { findViewById<ImageView>(R.id.ivSubBack) }
  val ivCancel: ImageView by lazy { findViewById<ImageView>(R.id.ivSubDesCancel) }

  override fun getLayoutRes() = R.layout.dialog_sub_decription

  override fun getRatio() = Ratio(647, 764)

  override fun getWidthRatio(): Double = 0.9

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)

    setCanceledOnTouchOutside(false)

    Glide.with(ivContent).load(url).into(ivContent)
    // The cancel button is forced visible here, whatever the layout declares.
    ivCancel.visibility = View.VISIBLE

    ivBack.setOnClickListener(::dismissOnClick)
    ivCancel.setOnClickListener(::openSubscriptionsOnClick)
  }

  private fun openSubscriptions() {
    val i = Intent(Intent.ACTION_VIEW)
    i.data = Uri.parse("https://play.google.com/store/account/subscriptions")
    context.startActivity(i)
  }

  private fun dismissOnClick(@Suppress("UNUSED_PARAMETER") v: View) {
    dismiss()
  }

  private fun openSubscriptionsOnClick(@Suppress("UNUSED_PARAMETER") v: View) {
    openSubscriptions()
  }
}
