/*
 * Binds a button-bar layout that has no variables. The public constructor asks
 * ViewDataBinding.mapBindings to collect seven views into an array, and the private constructor
 * hands slots 1 to 6 to the base class and keeps slot 0 as the root container. A long dirtyFlags
 * mask, read and written under this object's lock, tracks whether a rebind is queued:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class ButtonBarBinding extends ButtonBarBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * Starts at -1 so hasPendingBindings is true even before the constructor's invalidateAll runs.
   */
  private long dirtyFlags = -1L;
  @NonNull
  private final ConstraintLayout container;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131298392, 1);
    VIEW_INDICES.put(2131298391, 2);
    VIEW_INDICES.put(2131297114, 3);
    VIEW_INDICES.put(2131296499, 4);
    VIEW_INDICES.put(2131296497, 5);
    VIEW_INDICES.put(2131296498, 6);
  }

  public ButtonBarBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: slot 0 for the root, which no id keys, plus slots 1 to 6 from VIEW_INDICES.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, VIEW_INDICES));
  }

  private ButtonBarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base parameter order, not slot order: slot 5 becomes firstButton, slot
    // 4 thirdButton and slot 1 subtitleText.
    super(bindingComponent, root, 0
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.ImageButton) bindings[6]
        , (android.widget.ImageButton) bindings[4]
        , (androidx.constraintlayout.widget.Group) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.container.setTag(null);
    // Registers this binding on the root view so it can later be found from that view; this comes
    // before the first rebind request.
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
