/*
 * Base dialog whose window width is a subclass-given fraction of the screen width and whose height
 * follows a subclass width-to-height ratio. onCreate inflates and scales the layout, sets it as
 * content, sizes the window, then calls onInitView and onInitData, so subclass hooks can already
 * find views.
 */
package sgt.o8app.ui.bank.sub

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import app.util.ScaledHelper
import sgt.o8app.ui.common.ViewScaler
import java.math.BigDecimal

/**
 * 設定[width, height]按比例顯示的dialog
 */
abstract class RatioDialog(context: Context) : Dialog(context) {

    /**
     * Set as the window background in applySize; no code here changes it from transparent.
     */
    private var backgroundRes = android.R.color.transparent

    /**
     * Divides via BigDecimal built from each Double's string form, rounding half-up to scale
     * decimals; a negative scale or a zero divisor throws.
     */
    open fun divide2(a: Double, b: Double, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        var b1 = BigDecimal(a.toString())
        var b2 = BigDecimal(b.toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 設定寬高
     */
    fun applySize() {
        val dm = DisplayMetrics()
        // Without a window or a window manager, nothing is resized.
        window?.let { window ->
            window.windowManager?.let {
                val layoutParams = window.attributes
                it.defaultDisplay.getMetrics(dm)

                var width: Double = 0.0
                var height: Double = 0.0
                layoutParams?.run {
                    this@RatioDialog.getRatio().run {
                        // 寬度依螢幕寬度比例, 高度依長寬比換算
                        width = dm.widthPixels.toDouble() * this@RatioDialog.getWidthRatio()
                        // Screen height is never used. For example, at 1080 px wide with 0.9 and
                        // Ratio(647, 509), width is 972.0 and height is 972 × 509 / 647 ≈ 764.68,
                        // stored as 764.
                        height = divide2(width * this.height, this.width * 1.0, 8)
                        layoutParams.width = width.toInt()
                        layoutParams.height = height.toInt()
                    }
                }
                window.setBackgroundDrawableResource(backgroundRes)
                window.setGravity(Gravity.CENTER)
                window.attributes = layoutParams
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val atyLyt = View.inflate(context, getLayoutRes(), null).also {
            ViewScaler.scaleView(
                it, ScaledHelper.getMinScale()
            )
        }

        setContentView(atyLyt)

        applySize()

        onInitView(savedInstanceState)
        onInitData(savedInstanceState)
    }

    /**
     * layoutRes
     */
    abstract fun getLayoutRes(): Int

    /**
     * width/height
     */
    abstract fun getRatio(): Ratio

    /**
     * 寬度佔螢幕寬度的比例
     */
    abstract fun getWidthRatio(): Double

    open fun onInitView(savedInstanceState: Bundle?) {

    }

    open fun onInitData(savedInstanceState: Bundle?) {

    }

    /**
     * 長寬比例
     */
    data class Ratio(val width: Int, val height: Int)
}
