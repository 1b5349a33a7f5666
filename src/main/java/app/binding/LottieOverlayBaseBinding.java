/*
 * Holds final references to the eight views of an overlay layout: a background view, an icon, a
 * Lottie animation view, an overlay view, a label, a ConstraintLayout container, a badge and a
 * caption. A subclass looks the views up and passes them once through the constructor, and the
 * fields stay fixed afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieOverlayBaseBinding extends ViewDataBinding {

  @NonNull
  public final View background;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final View overlay;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView caption;

  /**
   * Each view argument is stored under the field of the same name.
   */
  protected LottieOverlayBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View background, ImageView icon, LottieAnimationView animation, View overlay,
      TextView label, ConstraintLayout container, ImageView badge, TextView caption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.icon = icon;
    this.animation = animation;
    this.overlay = overlay;
    this.label = label;
    this.container = container;
    this.badge = badge;
    this.caption = caption;
  }
}
