/*
 * Holds fifteen views of a three-row layout as final public fields, each set once by the
 * constructor: two guidelines, nine icons named first to ninth, a content layout, a title text, a
 * subtitle text and a divider. ThreeRowDetailBinding locates the views and passes them in, and
 * this class adds no binding logic. It has the same kinds of views as NineIconsBinding plus the
 * two guidelines.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ThreeRowBaseBinding extends ViewDataBinding {

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
  @NonNull
  public final android.view.View divider;
  @NonNull
  public final android.widget.ImageView firstIcon;
  @NonNull
  public final android.widget.ImageView ninthIcon;
  @NonNull
  public final android.widget.ImageView eighthIcon;
  @NonNull
  public final android.widget.ImageView fifthIcon;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineStart;
  @NonNull
  public final android.widget.ImageView secondIcon;
  @NonNull
  public final android.widget.TextView subtitleText;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineEnd;
  @NonNull
  public final android.widget.ImageView fourthIcon;
  @NonNull
  public final android.widget.TextView titleText;
  @NonNull
  public final android.widget.ImageView seventhIcon;
  @NonNull
  public final android.widget.ImageView sixthIcon;
  @NonNull
  public final android.widget.ImageView thirdIcon;

  /**
   * Icon parameters run first to ninth, unlike the field order. A subclass must cast in this
   * order, and two swapped ImageView slots would still compile.
   */
  protected ThreeRowBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
      , androidx.constraintlayout.widget.Guideline guidelineStart
      , androidx.constraintlayout.widget.Guideline guidelineEnd
      , android.widget.ImageView firstIcon
      , android.widget.ImageView secondIcon
      , android.widget.ImageView thirdIcon
      , android.widget.ImageView fourthIcon
      , android.widget.ImageView fifthIcon
      , android.widget.ImageView sixthIcon
      , android.widget.ImageView seventhIcon
      , android.widget.ImageView eighthIcon
      , android.widget.ImageView ninthIcon
      , androidx.constraintlayout.widget.ConstraintLayout contentLayout
      , android.widget.TextView titleText
      , android.widget.TextView subtitleText
      , android.view.View divider
  ) {
    // ThreeRowDetailBinding passes 0 here, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.firstIcon = firstIcon;
    this.ninthIcon = ninthIcon;
    this.eighthIcon = eighthIcon;
    this.fifthIcon = fifthIcon;
    this.guidelineStart = guidelineStart;
    this.secondIcon = secondIcon;
    this.subtitleText = subtitleText;
    this.guidelineEnd = guidelineEnd;
    this.fourthIcon = fourthIcon;
    this.titleText = titleText;
    this.seventhIcon = seventhIcon;
    this.sixthIcon = sixthIcon;
    this.thirdIcon = thirdIcon;
  }

}
