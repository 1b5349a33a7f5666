package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the icon, the countdown label and the list of the serial-number ad.
 */
public abstract class RecyclerTextBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final RecyclerView recyclerView;

  protected RecyclerTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView label, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
    this.recyclerView = recyclerView;
  }
}
