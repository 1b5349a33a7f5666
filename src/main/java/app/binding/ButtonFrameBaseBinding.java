/*
 * Abstract binding type for the image dialog layout. It exposes the close button and the image
 * view as final fields, which the concrete binding's constructor fills from the mapped views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the close button and the image of the image dialog.
 */
public abstract class ButtonFrameBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView image;

  protected ButtonFrameBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.image = image;
  }
}
