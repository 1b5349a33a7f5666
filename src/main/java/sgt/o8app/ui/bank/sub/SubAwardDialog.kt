/*
 * Dialog that lists the given SubAward items in a vertical RecyclerView under a prompt text,
 * styled by a Period. THIS shows the bg_sub_this background with a buy button, and NEXT shows
 * bg_sub_next with the buy button hidden. Back dismisses the dialog. Buy only forwards to the
 * registered Listener and leaves the dialog open. Touches outside the dialog do not cancel it.
 */
package sgt.o8app.ui.bank.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sgt.o8app.R

class SubAwardDialog(
  context: Context,
  private val dataList: List<SubAward>,
  private val prompt: String,
  private val period: Period
) : RatioDialog(context) {

  enum class Period {
    THIS, NEXT
  }

  val rvSubAward: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvSubAward) }
  val ivSubBuy: ImageView by lazy { findViewById<ImageView>(R.id.ivSubBuy) }
  val mIvBack: ImageView by lazy { findViewById<ImageView>(R.id.ivSubBack) }
  val tvPrompt: TextView by lazy { findViewById<TextView>(R.id.tvSubAwardPrompt) }
  val ivBg: ImageView by lazy { findViewById<ImageView>(R.id.ivSubBg) }

  override fun getLayoutRes() = R.layout.dialog_sub_awards

  override fun getRatio() = Ratio(647, 764)

  override fun getWidthRatio(): Double = 0.9

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)

    setCanceledOnTouchOutside(false)

    when (period) {
      Period.NEXT -> {
        ivBg.setImageResource(R.drawable.bg_sub_next)
        ivSubBuy.visibility = View.GONE
      }
      Period.THIS -> {
        ivBg.setImageResource(R.drawable.bg_sub_this)
        ivSubBuy.visibility = View.VISIBLE
      }
    }
    tvPrompt.text = prompt
    rvSubAward.layoutManager = LinearLayoutManager(context)
    rvSubAward.adapter = SubAwardAdapter(dataList)

    mIvBack.setOnClickListener(::dismissOnClick)
    ivSubBuy.setOnClickListener(::notifyListener)
  }

  private fun dismissOnClick(@Suppress("UNUSED_PARAMETER") v: View) {
    dismiss()
  }

  private fun notifyListener(@Suppress("UNUSED_PARAMETER") v: View) {
    // With no listener set, a tap on the buy button does nothing.
    listener?.onAction()
  }

  /**
   * Read at click time, so it can be set or replaced at any point before the tap.
   */
  private var listener: Listener? = null
  fun setListener(l: Listener?) {
    listener = l
  }

  interface Listener {
    fun onAction()
  }
}
