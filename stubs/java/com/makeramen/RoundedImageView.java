package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for RoundedImageView under its old package name, which no registry serves: the served
 * com.makeramen.roundedimageview.RoundedImageView does all the work.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
