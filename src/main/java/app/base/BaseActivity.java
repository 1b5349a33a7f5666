/*
 * Wraps every page in a shared title-bar frame. setContentView inflates the frame, stacks the page
 * under the bar, caches the bar's views and hands the combined tree to the superclass. The setters
 * below only change those cached views, so setContentView must have run first; onTitleChanged is
 * the only one that checks. The recycled flag mirrors what the superclass reports, so late
 * callbacks can ask isRecycled before touching views.
 */
package app.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.pelvitix.laozi.R;

/**
 * Page with a title bar above the layout of getLayoutResId(): a back button on the left, the title
 * (set with setTitle) and an optional subtitle in the middle, and a right button that shows a text
 * or an icon; it is shown until hidden. The back button finishes the page until another listener
 * is set. Lifecycle hooks, dialogs and progress come from sgt.o8app.ui.BaseActivity.
 */
public abstract class BaseActivity extends sgt.o8app.ui.BaseActivity {

    /**
     * All five view fields stay null until setContentView(View) runs, and the setters below use
     * them without a null check.
     */
    private View titleBar = null;
    private TextView backButton = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private TextView rightButton = null;
    private boolean recycled = false;

    /**
     * The page layout goes below the title bar. The base class scales the whole, title bar
     * included, when it passes it on.
     */
    @Override
    public void setContentView(View view) {
        // The root of activity_title_bar_base is cast to LinearLayout, and any other root type
        // throws ClassCastException.
        LinearLayout page = (LinearLayout) View.inflate(this, R.layout.activity_title_bar_base, null);
        // A height of 0 with weight 1 makes the page take all the height the title bar leaves
        // free.
        page.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        titleBar = page.findViewById(R.id.title_bar);
        backButton = page.findViewById(R.id.title_bar_back);
        titleView = page.findViewById(R.id.title_bar_title);
        subtitleView = page.findViewById(R.id.title_bar_subtitle);
        rightButton = page.findViewById(R.id.title_bar_right);
        // This is the default back action, and setBackListener replaces it.
        backButton.setOnClickListener(v -> finish());
        // This copies a title set before the views existed, because onTitleChanged skipped it
        // while titleView was null.
        titleView.setText(getTitle());
        super.setContentView(page);
    }

    /**
     * The base class marks the page recycled when it was created without a model; it then skipped
     * setup, so results arriving later must not touch the views.
     */
    @Override
    protected void setRecycled(Boolean value) {
        recycled = value;
        super.setRecycled(value);
    }

    public boolean isRecycled() {
        return recycled;
    }

    /**
     * Activity.setTitle ends here, so setTitle(String) and setTitle(int) write the title bar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView is null before setContentView, and setContentView later picks the title up
        // from getTitle().
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shown after the title in a smaller text; empty or null hides it.
     */
    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the whole title bar.
     */
    public void setTitleVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This replaces the finish-on-click listener installed by setContentView.
     */
    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackText(CharSequence text) {
        backButton.setText(text);
    }

    /**
     * INVISIBLE, so the title stays centred.
     */
    public void setBackVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * INVISIBLE, so the title stays centred.
     */
    public void setRightVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A disabled right button is dimmed and takes no clicks.
     */
    public void setRightEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        rightButton.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setRightText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightText(@StringRes int textId) {
        // TextView resolves the resource id, and an unknown id throws Resources.NotFoundException.
        rightButton.setText(textId);
    }

    /**
     * The icon is the button's background, under any text.
     */
    public void setRightIcon(int drawableId) {
        // This replaces the button's whole background, including any icon set earlier.
        rightButton.setBackgroundResource(drawableId);
    }
}
