/*
 * Binds a small icon-and-label layout without variables: mapBindings fills four slots, slots 2, 3
 * and 1 become icon, label and divider, and slot 0 is kept as the container. invalidateAll sets
 * dirtyFlags to 1 and requests a rebind, executeBindings sets it back to 0, and hasPendingBindings
 * reports any non-zero value.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class IconTextBinding extends IconTextBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * -1 means a bind is pending before the first invalidateAll. Access is locked on this object.
   */
  private long dirtyFlags = -1L;
  @NonNull
  private final ConstraintLayout container;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131298470, 1);
    VIEW_INDICES.put(2131297223, 2);
    VIEW_INDICES.put(2131298416, 3);
  }

  public IconTextBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: slot 0 for the root and slots 1 to 3 keyed in VIEW_INDICES.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_INDICES));
  }

  private IconTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.view.View) bindings[1]
        );
    this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    // Runs after setRootTag, so the queued rebind targets a fully built, registered binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // False for every id: the layout takes no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
