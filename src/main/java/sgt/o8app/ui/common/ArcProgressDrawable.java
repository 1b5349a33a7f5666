/*
 * Draws a filled pie wedge whose angle follows the drawable level, starting at twelve o'clock and
 * growing counterclockwise. setBounds must run before draw, since the arc rectangle is created in
 * onBoundsChange.
 */
package sgt.o8app.ui.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ArcProgressDrawable extends Drawable {
    Paint paint;
    RectF bounds, arcBounds;
    float sweepAngle;
    final float startAngle = 0;

    public ArcProgressDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        // Rotating by -90 about the centre moves angle 0 from three o'clock to twelve, and the
        // negative sweep then runs counterclockwise.
        canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(arcBounds, startAngle, -sweepAngle, true, paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // bounds and arcBounds name the same RectF, so the inset changes both. The inset is half
        // the stroke width, rounded, which is 0 for a default paint.
        this.arcBounds = this.bounds = new RectF(bounds);
        int inset = (int) (paint.getStrokeWidth() / 2 + 0.5f);
        arcBounds.inset(inset, inset);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Levels 0 to 100 map to degrees: level 25 gives 90, and level 100 gives a full circle.
        float sweepAngle = 360f * level / 100;
        boolean changed = sweepAngle != this.sweepAngle;
        this.sweepAngle = sweepAngle;
        return changed;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

}
