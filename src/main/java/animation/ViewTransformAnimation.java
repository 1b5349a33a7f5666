/*
 * Gives a view movable, rotatable, scalable and fading properties by attaching a zero-length
 * Animation that keeps its result and rebuilds the view's matrix on every draw. forView keeps one
 * instance per view in a weak map, and replaces it when the view now carries a different
 * animation. Each geometric setter records the old on-screen bounds, stores the new value, then
 * invalidates the parent over the union of old and new bounds so both areas repaint. Drawing
 * through applyTransformation and dirty-region sizing through computeBounds share computeMatrix,
 * so both always use the same transform.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    /**
     * Check to see if we are in pre-Honeycomb Android
     */
    public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK) < 11;
    /**
     * Keys are held weakly, and each value reaches its view only through a WeakReference, so an
     * entry does not by itself keep a view alive.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animationsByView =
            new WeakHashMap<View, ViewTransformAnimation>();
    private final Camera camera = new Camera();
    /**
     * Every method reads this first and does nothing, or returns 0, once the view has been
     * collected.
     */
    private final WeakReference<View> viewRef;
    /**
     * lastBounds holds the parent-space bounds from before a change; currentBounds is scratch
     * space for the bounds after it.
     */
    private final RectF lastBounds = new RectF(), currentBounds = new RectF();
    private final Matrix transformMatrix = new Matrix();
    /**
     * Alpha and the scales start at 1 and the rest at 0, which together give the identity
     * transform.
     */
    private float alpha = 1.0F, scaleX = 1.0F, scaleY = 1.0F, translationX,
            translationY, rotationX, rotationY, rotationZ, pivotX, pivotY;
    /**
     * When false, computeMatrix pivots about the view's centre and ignores pivotX and pivotY.
     */
    private boolean usePivot;

    /**
     * A zero duration with fill-after ends the animation at once but keeps applying its
     * transformation, so it acts as a lasting transform; forView relies on this attachment when it
     * compares against view.getAnimation().
     */
    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Appends to whatever the matrix holds, in three steps: rotation about the pivot, then scale
     * with the pivot held fixed, then translation.
     */
    private void computeMatrix(Matrix matrix, View view) {
        float w = view.getWidth(), h = view.getHeight(),
                px = usePivot ? pivotX : w/2, py = usePivot ? pivotY : h/2;

        float rx = rotationX, ry = rotationY, rz = rotationZ;
        if(rx != 0 || ry != 0 || rz != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            // getMatrix overwrites the target matrix, so rotation must be the first step; any
            // earlier content is replaced.
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // rotation turn about (px, py).
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        float sx = scaleX, sy = scaleY;
        if(sx != 1.0f || sy != 1.0f) {
            matrix.postScale(sx, sy);
            // Scaling about the origin moves the pivot, so it is shifted back by its fraction of
            // the growth: with w 100, px 50 and sx 2, x 50 maps to 100, then moves by
            // -(0.5)(200-100) = -50, back to 50.
            matrix.postTranslate(-(px/w) * (w*sx - w), -(py/h) * (h*sy - h));
        }

        // Translation comes last, so scale and rotation never change its size.
        matrix.postTranslate(translationX, translationY);
    }

    /**
     * The cached instance is reused only while it is still the view's animation; otherwise a new
     * one with identity values is attached, and earlier property values are lost.
     */
    public static ViewTransformAnimation forView(View view) {
        WeakHashMap<View, ViewTransformAnimation> map = animationsByView;
        ViewTransformAnimation animation = map.get(view);
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewTransformAnimation(view);
            map.put(view, animation);
        }
        return animation;
    }

    /**
     * Maps the view's local rectangle through the current transform, then moves it into parent
     * coordinates by the view's left and top.
     */
    private void computeBounds(RectF bounds, View view) {
        float tmp;
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        (transformMatrix).reset();
        computeMatrix(transformMatrix, view);
        transformMatrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        // The swaps keep left ≤ right and top ≤ bottom, which union and the outward rounding in
        // invalidateParent depend on.
        if(bounds.right < bounds.left) {
            tmp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = tmp;
        }
        if(bounds.bottom < bounds.top) {
            tmp = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = tmp;
        }
    }

    /**
     * Relies on captureBounds having stored the pre-change bounds in lastBounds. Floor and ceil
     * round outward, so a box from 10.4 to 20.2 invalidates 10 to 21 and partly covered pixels
     * still repaint.
     */
    private void invalidateParent() {
        View view = viewRef.get();
        if(view != null && view.getParent() != null) {
            RectF bounds = currentBounds;
            computeBounds(bounds, view);
            bounds.union(lastBounds);
            ((View)view.getParent()).invalidate((int)Math.floor(bounds.left),
                    (int)Math.floor(bounds.top), (int)Math.ceil(bounds.right), (int)Math.ceil(bounds.bottom));
        }
    }

    private void captureBounds() {
        View view = viewRef.get();
        if(view != null)
            computeBounds(lastBounds, view);
    }

    /**
     * Turns a Y position in parent coordinates into a translation from the layout top: top 40 and
     * value 100 give translationY 60.
     */
    public void setY(float value) {
        View view = viewRef.get();
        if(view != null) {
            setTranslationY(value - view.getTop());
        }
    }

    /**
     * interpolatedTime is ignored, so every frame draws the current stored values.
     */
    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        View view = viewRef.get();
        if(view != null) {
            transformation.setAlpha(alpha);
            computeMatrix(transformation.getMatrix(), view);
        }
    }

    /**
     * Only the layout position plus translation; rotation and scale are not included.
     */
    public float getX() {
        View view = viewRef.get();
        return view == null? 0 : view.getLeft() + translationX;
    }

    public float getY() {
        View view = viewRef.get();
        return view == null? 0 : view.getTop() + translationY;
    }

    /**
     * Alpha does not change the bounds, so only the view itself is invalidated and no bounds are
     * captured.
     */
    public void setAlpha(float value) {
        if(alpha != value) {
            alpha = value;
            View view = viewRef.get();
            if(view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * The equality check skips needless invalidation; the capture must come before the assignment
     * so lastBounds holds the old geometry. The other geometric setters follow the same order.
     */
    public void setRotationZ(float value) {
        if(rotationZ != value) {
            captureBounds();
            rotationZ = value;
            invalidateParent();
        }
    }

    public void setRotationX(float value) {
        if(rotationX != value) {
            captureBounds();
            rotationX = value;
            invalidateParent();
        }
    }

    public void setRotationY(float value) {
        if(rotationY != value) {
            captureBounds();
            rotationY = value;
            invalidateParent();
        }
    }

    public void setScaleX(float value) {
        if(scaleX != value) {
            captureBounds();
            scaleX = value;
            invalidateParent();
        }
    }

    public void setScaleY(float value) {
        if(scaleY != value) {
            captureBounds();
            scaleY = value;
            invalidateParent();
        }
    }

    public void setTranslationX(float value) {
        if(translationX != value) {
            captureBounds();
            translationX = value;
            invalidateParent();
        }
    }

    public void setTranslationY(float value) {
        if(translationY != value) {
            captureBounds();
            translationY = value;
            invalidateParent();
        }
    }

    /**
     * Same conversion as setY, using the layout left edge.
     */
    public void setX(float value) {
        View view = viewRef.get();
        if(view != null)
            setTranslationX(value - view.getLeft());
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }
}
