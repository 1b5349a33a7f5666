/*
 * Abstract binding type for the disconnection dialog. It exposes the image and text views as final
 * fields, which a subclass constructor supplies from the views it mapped.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the image and the text of the disconnection dialog.
 */
public abstract class ConstraintImageTextBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  protected ConstraintImageTextBaseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView image, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.text = text;
  }
}
