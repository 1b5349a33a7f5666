/*
 * Holds the views of a layout with two guidelines, two constraint layouts, six icons, a separator
 * and a caption text as final public fields, each assigned once by the constructor.
 * GuidelineIconsDetailBinding is the subclass that locates these views and passes them in.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class GuidelineIconsBinding extends ViewDataBinding {

  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineEnd;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineStart;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout firstLayout;
  @NonNull
  public final android.view.View separator;
  @NonNull
  public final android.widget.ImageView fifthIcon;
  @NonNull
  public final android.widget.ImageView fourthIcon;
  @NonNull
  public final android.widget.TextView captionText;
  @NonNull
  public final android.widget.ImageView sixthIcon;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout secondLayout;
  @NonNull
  public final android.widget.ImageView firstIcon;
  @NonNull
  public final android.widget.ImageView thirdIcon;
  @NonNull
  public final android.widget.ImageView secondIcon;

  /**
   * The parameter order differs from the field order, so a subclass must cast its slots in
   * parameter order; in GuidelineIconsDetailBinding, firstLayout receives the root.
   */
  protected GuidelineIconsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , androidx.constraintlayout.widget.Guideline guidelineStart
      , androidx.constraintlayout.widget.Guideline guidelineEnd
      , android.widget.ImageView firstIcon
      , android.widget.ImageView secondIcon
      , androidx.constraintlayout.widget.ConstraintLayout firstLayout
      , android.view.View separator
      , android.widget.ImageView thirdIcon
      , androidx.constraintlayout.widget.ConstraintLayout secondLayout
      , android.widget.ImageView fourthIcon
      , android.widget.ImageView fifthIcon
      , android.widget.ImageView sixthIcon
      , android.widget.TextView captionText
  ) {
    // GuidelineIconsDetailBinding passes 0 here, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.firstLayout = firstLayout;
    this.separator = separator;
    this.fifthIcon = fifthIcon;
    this.fourthIcon = fourthIcon;
    this.captionText = captionText;
    this.sixthIcon = sixthIcon;
    this.secondLayout = secondLayout;
    this.firstIcon = firstIcon;
    this.thirdIcon = thirdIcon;
    this.secondIcon = secondIcon;
  }

}
