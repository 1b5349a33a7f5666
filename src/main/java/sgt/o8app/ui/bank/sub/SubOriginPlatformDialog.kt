/*
 * Dialog 0.9 of the screen wide with a 647:509 width-to-height shape, closed by its OK image.
 */
package sgt.o8app.ui.bank.sub

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import sgt.o8app.R

class SubOriginPlatformDialog(ctx: Context) : RatioDialog(ctx) {

    override fun getLayoutRes(): Int {
        return R.layout.dialog_sub_origin_platform
    }

    override fun getRatio(): Ratio {
        return Ratio(647, 509)
    }

    override fun getWidthRatio(): Double {
        return 0.9
    }

    /**
     * The lazy lookup works only after RatioDialog.onCreate has set the content view, which
     * happens before onInitView.
     */
    private val mIvOk: ImageView by lazy { findViewById<ImageView>(R.id.imageView_sub_origin_platform_ok) }

    override fun onInitView(bundle: Bundle?) {
        super.onInitView(bundle)

        mIvOk.setOnClickListener { dismiss() }
    }

}
