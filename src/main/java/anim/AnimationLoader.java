/*
 * Builds frame-by-frame animations. load only stores the array resource id and frame rate in a
 * Request. into reads every drawable of that array into a new looping AnimationDrawable, sets it
 * on the ImageView and wraps it in an AnimationPlayer. Nothing plays until start is called on that
 * player.
 */
package anim;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frame animations from an array resource of drawables: load(arrayRes, fps).into(imageView)
 * puts the frames on the view as a looping animation and returns its player; start() runs it.
 */
public final class AnimationLoader {

    private AnimationLoader() {
    }

    public static Request load(int arrayRes, int fps) {
        return new Request(arrayRes, fps);
    }

    public static final class Request {
        private final int arrayRes;
        private final int fps;

        private Request(int arrayRes, int fps) {
            this.arrayRes = arrayRes;
            this.fps = fps;
        }

        /**
         * Each frame is shown for 1000 / fps ms; 33 fps gives 30 ms a frame.
         */
        public AnimationPlayer into(ImageView view) {
            AnimationDrawable animation = new AnimationDrawable();
            animation.setOneShot(false);
            // The typed array must be recycled after use; the finally block does this even if
            // loading a frame throws.
            TypedArray frames = view.getResources().obtainTypedArray(arrayRes);
            try {
                for (int i = 0; i < frames.length(); i++) {
                    Drawable frame = frames.getDrawable(i);
                    // Null entries are skipped, so the animation can have fewer frames than the
                    // array has items.
                    if (frame != null) {
                        // This is integer division, so an fps above 1000 gives 0 ms frames and an
                        // fps of 0 throws ArithmeticException.
                        animation.addFrame(frame, 1000 / fps);
                    }
                }
            } finally {
                frames.recycle();
            }
            view.setImageDrawable(animation);
            return new AnimationPlayer(animation);
        }
    }

    public static final class AnimationPlayer {
        private final AnimationDrawable animation;

        private AnimationPlayer(AnimationDrawable animation) {
            this.animation = animation;
        }

        public void start() {
            animation.start();
        }
    }
}
