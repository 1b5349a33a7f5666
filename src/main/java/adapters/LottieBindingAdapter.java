/*
 * Handles the playing attribute: true starts the Lottie animation, false cancels it, and every
 * binding pass that delivers the value repeats the call.
 */
package adapters;

import androidx.databinding.BindingAdapter;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Binding adapter that starts or stops a Lottie animation from a Boolean in the layout.
 */
public class LottieBindingAdapter {

    @BindingAdapter("playing")
    public static void setPlaying(LottieAnimationView view, boolean playing) {
        if (playing) {
            view.playAnimation();
        } else {
            view.cancelAnimation();
        }
    }
}
