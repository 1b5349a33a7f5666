package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the expand arrow, its background and the list of the animated activity panel.
 */
public abstract class MotionRecyclerBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView expandArrow;

  @NonNull
  public final View expandBackground;

  @NonNull
  public final RecyclerView recyclerView;

  protected MotionRecyclerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView expandArrow, View expandBackground, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expandArrow = expandArrow;
    this.expandBackground = expandBackground;
    this.recyclerView = recyclerView;
  }
}
