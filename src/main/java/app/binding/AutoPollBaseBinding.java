/*
 * Abstract binding type for the sidebar layout. It exposes the AutoPollRecyclerView as a final
 * field, which the concrete binding's constructor fills from the views it mapped.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import sgt.o8app.ui.common.AutoPollRecyclerView;

/**
 * Holds the self-scrolling list of the activity sidebar.
 */
public abstract class AutoPollBaseBinding extends ViewDataBinding {

  @NonNull
  public final AutoPollRecyclerView recyclerView;

  protected AutoPollBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoPollRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
