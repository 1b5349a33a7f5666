/*
 * Holds the nine views of a progress row as final public fields, each set once by the constructor:
 * two guidelines, an icon, a content layout, a progress bar, a separator, a title text, a subtitle
 * text and atlasText. A subclass locates the views and passes them in; this class adds no binding
 * logic.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ProgressRowBaseBinding extends ViewDataBinding {

  @NonNull
  public final sgt.o8app.ui.common.LabelAtlasText atlasText;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
  @NonNull
  public final android.view.View separator;
  @NonNull
  public final android.widget.ImageView iconImage;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineStart;
  @NonNull
  public final android.widget.TextView subtitleText;
  @NonNull
  public final android.widget.ProgressBar progressBar;
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guidelineEnd;
  @NonNull
  public final android.widget.TextView titleText;

  /**
   * A subclass must cast its slots in this parameter order, not the field order. _localFieldCount
   * is the number of observable fields the base class tracks.
   */
  protected ProgressRowBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
      , androidx.constraintlayout.widget.Guideline guidelineStart
      , androidx.constraintlayout.widget.Guideline guidelineEnd
      , android.widget.ImageView iconImage
      , androidx.constraintlayout.widget.ConstraintLayout contentLayout
      , android.widget.ProgressBar progressBar
      , android.view.View separator
      , android.widget.TextView titleText
      , android.widget.TextView subtitleText
      , sgt.o8app.ui.common.LabelAtlasText atlasText
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.atlasText = atlasText;
    this.contentLayout = contentLayout;
    this.separator = separator;
    this.iconImage = iconImage;
    this.guidelineStart = guidelineStart;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.guidelineEnd = guidelineEnd;
    this.titleText = titleText;
  }

}
