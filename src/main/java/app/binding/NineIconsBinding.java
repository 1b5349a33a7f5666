/*
 * Holds thirteen views of an icon layout as final public fields, each set once by the constructor:
 * nine icons, a content layout, a title text, a subtitle text and a divider.
 * NineIconsDetailBinding locates the views and passes them in; this class adds no binding logic.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NineIconsBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.ImageView leftIcon;
  @NonNull
  public final android.widget.ImageView centerIcon;
  @NonNull
  public final android.widget.ImageView menuIcon;
  @NonNull
  public final android.widget.ImageView arrowIcon;
  @NonNull
  public final android.widget.ImageView bottomIcon;
  @NonNull
  public final android.widget.ImageView topIcon;
  @NonNull
  public final android.widget.ImageView badgeIcon;
  @NonNull
  public final android.widget.TextView subtitleText;
  @NonNull
  public final android.view.View divider;
  @NonNull
  public final android.widget.ImageView rightIcon;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
  @NonNull
  public final android.widget.TextView titleText;
  @NonNull
  public final android.widget.ImageView closeIcon;

  /**
   * Subclasses must pass views in this parameter order, which differs from the field order; two
   * swapped icons would compile and bind the wrong view.
   */
  protected NineIconsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView leftIcon
      , android.widget.ImageView bottomIcon
      , android.widget.ImageView rightIcon
      , android.widget.ImageView topIcon
      , android.widget.ImageView centerIcon
      , android.widget.ImageView badgeIcon
      , android.widget.ImageView arrowIcon
      , android.widget.ImageView closeIcon
      , android.widget.ImageView menuIcon
      , androidx.constraintlayout.widget.ConstraintLayout contentLayout
      , android.widget.TextView titleText
      , android.widget.TextView subtitleText
      , android.view.View divider
  ) {
    // NineIconsDetailBinding passes 0 here, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftIcon = leftIcon;
    this.centerIcon = centerIcon;
    this.menuIcon = menuIcon;
    this.arrowIcon = arrowIcon;
    this.bottomIcon = bottomIcon;
    this.topIcon = topIcon;
    this.badgeIcon = badgeIcon;
    this.subtitleText = subtitleText;
    this.divider = divider;
    this.rightIcon = rightIcon;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.closeIcon = closeIcon;
  }

}
