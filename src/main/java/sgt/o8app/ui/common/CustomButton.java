/*
 * A custom View that draws either centered text, one or more lines, or a scaled image in place of
 * text over its background, and dims both while pressed. The constructor reads styled attributes
 * into the shared Paint and the fields. onMeasure stores the sizes that onDraw centers against.
 * The text setters clear the image and setTextSrc clears the text, so one is shown at a time, with
 * non-empty text winning in onDraw. The touch listener and setEnabled both call setButtonMask,
 * which swaps a LightingColorFilter on the background and the paint.
 */
package sgt.o8app.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScaledHelper;

import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;

@SuppressWarnings("unused")
public class CustomButton extends View {
    /**
     * Kept so setText(int) can resolve string resource ids.
     */
    private final Context context;

    private Paint paint = null;
    private String text = null;
    private int textColor = Color.WHITE;
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * Written only in onMeasure, so these stay zero until the first measure pass and onDraw
     * centers against zero before then.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * When true, touches dim and restore the button; false unless the canClickType attribute or
     * setClickType sets it.
     */
    private boolean clickType = false;

    /**
     * Image drawn when text is null or empty; it is already scaled by ScaledHelper.getMinScale on
     * both axes.
     */
    private BitmapDrawable textBitmap = null;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setTypeface(MyApp.getTypeface(0));
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        float tempSize;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customButton);
        // Only attributes actually set in XML are visited, so unset ones keep the field defaults;
        // clickType stays false even though getBoolean's fallback below is true.
        for (int i = 0, count = a.getIndexCount(); i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.customButton_text) {
                text = a.getString(attr);
            } else if (attr == R.styleable.customButton_textColor) {
                textColor = a.getColor(attr, Color.WHITE);
                paint.setColor(textColor);
            } else if (attr == R.styleable.customButton_textSize) {
                tempSize = a.getDimension(attr, 20);
                paint.setTextSize(tempSize);
            } else if (attr == R.styleable.customButton_typefaceStyle) {
                String typefaceStyle = a.getString(attr);
                // "bold" selects MyApp typeface 1, "italic" typeface 2, and any other value or
                // null typeface 0.
                if ("bold".equals(typefaceStyle)) {
                    paint.setTypeface(MyApp.getTypeface(1));
                    typeface = Typeface.DEFAULT_BOLD;
                } else if ("italic".equals(typefaceStyle)) {
                    paint.setTypeface(MyApp.getTypeface(2));
                    typeface = Typeface.DEFAULT;
                } else {
                    paint.setTypeface(MyApp.getTypeface(0));
                    typeface = Typeface.DEFAULT;
                }
            } else if (attr == R.styleable.customButton_canClickType) {
                clickType = a.getBoolean(attr, true);
            } else if (attr == R.styleable.customButton_textSrc) {
                Drawable drawable = a.getDrawable(attr);
                if (drawable != null) {
                    // The cast requires the resource to be a BitmapDrawable; any other drawable
                    // type throws ClassCastException.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    Matrix matrix = new Matrix();
                    // The same factor on both axes keeps the aspect ratio; filter false gives
                    // unsmoothed sampling.
                    matrix.postScale((float) ScaledHelper.getMinScale(), (float) ScaledHelper.getMinScale());
                    Bitmap scaleBitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    textBitmap = new BitmapDrawable(getResources(), scaleBitmaps);
                }
            }
        }
        // Returns the TypedArray to the system, so it must follow every read above.
        a.recycle();
        // setEnabled(false) removes this listener and setEnabled(true) puts it back.
        setOnTouchListener(touchListener);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (clickType) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setButtonMask(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    setButtonMask(true);
                }
            }
            // Returning false leaves the event unconsumed, so the View's own touch handling and
            // click listener still run.
            return false;
        }
    };

    /**
     * true multiplies by white with nothing added, leaving colors unchanged; false multiplies each
     * RGB channel by 0x80 (the filter ignores the alpha byte), so white 255 becomes about 128.
     * mutate keeps the filter off other views sharing the same background drawable, and a view
     * with no background throws NullPointerException here.
     */
    private void setButtonMask(boolean flag) {
        if (flag) {
            getBackground().mutate().setColorFilter(new LightingColorFilter(Color.WHITE, 0x00000000));
            paint.setColorFilter(new LightingColorFilter(Color.WHITE, 0x00000000));
        } else {
            getBackground().mutate().setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
            paint.setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One line: baseline = (height - (ascent + descent)) / 2, so height 100, ascent -28,
        // descent 7 gives 60.5 and centers the glyph box. Several lines: the first baseline sits
        // at one line height (descent - ascent) from the top and the block is not centered.
        if (text != null && text.length() > 0) {
            Paint.FontMetrics m = paint.getFontMetrics();
            float size = m.descent - m.ascent;
            String[] str = text.split("\n");
            float bottom;
            if (str.length != 1) bottom = size;
            else bottom = (viewHeight - (m.ascent + m.descent) * str.length) / 2;
            for (String string : str) {
                canvas.drawText(string, viewWidth / 2, bottom, paint);
                // Each following line moves down by the font's leading plus the line height.
                bottom += m.leading + size;
            }
        } else if (textBitmap != null) {
            Bitmap bitmap = textBitmap.getBitmap();
            float left = (viewWidth - bitmap.getWidth()) / 2;
            float top = (viewHeight - bitmap.getHeight()) / 2;
            // Drawn with paint, so the press filter dims the image too.
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are used whatever the mode, so wrap_content takes the space the parent offers
        // rather than the content's size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling shows the dimmed mask and drops the touch listener, so presses do not change
        // it until it is enabled again.
        setButtonMask(enabled);
        if (enabled) setOnTouchListener(touchListener);
        else setOnTouchListener(null);
    }

    /**
     * Resolves a string resource id and clears any image so the text is drawn.
     */
    public void setText(int str) {
        this.text = context.getString(str);
        textBitmap = null;
        invalidate();
    }

    /**
     * Takes an ARGB value, not a resource id, and applies it straight to the paint.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    /**
     * Decodes and scales like the textSrc attribute in the constructor, then clears the text so
     * onDraw falls through to the image.
     */
    public void setTextSrc(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        Matrix matrix = new Matrix();
        matrix.postScale((float) ScaledHelper.getMinScale(), (float) ScaledHelper.getMinScale());
        Bitmap scaleBitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        textBitmap = new BitmapDrawable(getResources(), scaleBitmaps);
        text = null;
        invalidate();
    }

    public void setText(String text) {
        // A null argument throws NullPointerException; an empty string draws nothing, because the
        // image has just been cleared.
        this.text = text.toString();
        this.textBitmap = null;
        invalidate();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setClickType(boolean canClickType) {
        clickType = canClickType;
    }
}
