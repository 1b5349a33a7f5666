/*
 * Shrinks the text size until the current text fits the view's width minus its horizontal padding,
 * and checks again on every draw.
 */
package sgt.utils.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ResizeTextView extends TextView {
  public ResizeTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  private Paint paint;
  private float textSize;

  private void resizeText(final String text, final int width) {
    if (width > 0) {
      paint = new Paint();
      paint.set(this.getPaint());
      final int realWidth = width - this.getPaddingLeft() - this.getPaddingRight();
      int textWidth = (int)paint.measureText(text);
      textSize = this.getTextSize();
      // Each pass lowers the size by one pixel on a copy of the paint and measures again. For
      // example, text 120 px wide at size 20 with 100 px of room tries 19, 18 and so on until it
      // fits. When padding leaves no room, the loop is skipped and the size is kept.
      while (realWidth > 0 && textWidth > realWidth) {
        textSize--;
        paint.setTextSize(textSize);
        textWidth = (int)paint.measureText(text);
      }
      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    resizeText(this.getText().toString(), this.getWidth());
  }
}
