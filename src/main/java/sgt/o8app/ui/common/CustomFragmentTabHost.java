/*
 * A FragmentTabHost that adds no behaviour of its own: both constructors, the code-only one and
 * the one used when inflating from a layout, pass straight to the superclass, so tab setup and
 * fragment switching are the library's.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The tab host of the lobby, the bag, the bank and the member pages: each tab shows a fragment in
 * the container given to setup, and the fragment of a tab is found by the tab's tag.
 */
public class CustomFragmentTabHost extends FragmentTabHost {

    public CustomFragmentTabHost(Context context) {
        super(context);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
