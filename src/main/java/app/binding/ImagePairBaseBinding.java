/*
 * Holds final references to a ConstraintLayout container and two image views, which a subclass
 * looks up and passes once through the constructor. Unlike the other base bindings here, the
 * container itself is a public field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ImagePairBaseBinding extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  protected ImagePairBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout container, ImageView firstIcon, ImageView secondIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
  }
}
