/*
 * Binds a two-image layout with no variables: mapBindings returns three slots, slot 0 becomes the
 * base class's container and slots 1 and 2 the two icons. The constructor then clears the
 * container's tag, registers the binding on the root and calls invalidateAll, which together with
 * executeBindings and hasPendingBindings drives the lock-guarded dirtyFlags mask.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public class ImagePairBinding extends ImagePairBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * Starts at -1, so a bind counts as pending before invalidateAll runs.
   */
  private long dirtyFlags = -1L;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131297028, 1);
    VIEW_INDICES.put(2131297029, 2);
  }

  public ImagePairBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEW_INDICES));
  }

  private ImagePairBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        );
    // container was set by the super call just above, so this must come after it.
    this.container.setTag(null);
    setRootTag(root);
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
