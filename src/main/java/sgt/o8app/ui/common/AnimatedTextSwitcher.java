/*
 * A TextSwitcher whose two text views are built from the same XML attributes, each limited to one
 * line, with scale-X and colour read from the auto3d styleable. The enter and exit animations are
 * loaded once and shared, so a duration change applies to both directions and to every later
 * switch. They only take effect on the switcher after applyAnimations is called.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelvitix.laozi.R;

public class AnimatedTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    /** 需在 xml 對應 android:textScaleX="?xxx" 才有作用 */
    private float textScaleX = 1.0f;
    /** 需在 xml 對應 android:textColor="?xxx" 才有作用 */
    private int textColor = android.R.color.black;

    private Animation enterAnimation = null, exitAnimation = null;
    private final Context context;
    private final AttributeSet attrs;
    private TextView textView = null;

    public AnimatedTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        // 由 auto3d attribute set, 取得 xml 中設定的 textScaleX 值.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        textScaleX = a.getFloat(R.styleable.auto3d_android_textScaleX, 1.0f);
        textColor = a.getColor(R.styleable.auto3d_android_textColor, Color.BLACK);

        a.recycle();

        // This must follow the attribute reads, because setFactory calls makeView at once for both
        // child views, and those views copy textScaleX and textColor.
        initAnimations();
    }

    private void initAnimations() {
        setFactory(this);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.in);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.out);
    }

    public void applyAnimations() {
        if (getInAnimation() != enterAnimation) {
            setInAnimation(enterAnimation);
        }
        if (getOutAnimation() != exitAnimation) {
            setOutAnimation(exitAnimation);
        }
    }

    @Override
    public View makeView() {
        // Called once for each child the switcher creates, so textView ends up as the last one
        // made, and getPaint returns that view's paint.
        textView = new TextView(context, attrs);
        textView.setTextScaleX(textScaleX);
        textView.setTextColor(textColor);
        textView.setMaxLines(1);
        return textView;
    }

    public void setAnimationDuration(long duration) {
        enterAnimation.setDuration(duration);
        exitAnimation.setDuration(duration);
    }

    public void setNextViewTextColor(int color) {
        TextView nextView = (TextView) getNextView();
        // The field is updated too, so any view made later by makeView uses this colour; the view
        // currently shown keeps its old colour.
        textColor = color;
        nextView.setTextColor(color);
    }

    public Paint getPaint() {
        return textView.getPaint();
    }

}
