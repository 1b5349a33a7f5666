package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the icon of the icon dialog.
 */
public abstract class ImageConstraintBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView icon;

  protected ImageConstraintBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
  }
}
