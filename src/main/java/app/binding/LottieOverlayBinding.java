/*
 * Binds an overlay layout that has no variables. mapBindings fills eight slots, seven of them
 * keyed in VIEW_INDICES, and the private constructor passes them to the base class, with slot 0 as
 * its container. The constructor clears the container's tag, registers the binding on the root and
 * calls invalidateAll; dirtyFlags, guarded by this object's lock, then stays non-zero until
 * executeBindings runs.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelvitix.laozi.R;

public class LottieOverlayBinding extends LottieOverlayBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * -1 marks bindings as pending before the first invalidateAll. It is guarded by this object's lock.
   */
  private long dirtyFlags = -1L;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131296461, 1);
    VIEW_INDICES.put(2131296950, 2);
    VIEW_INDICES.put(2131296951, 3);
    VIEW_INDICES.put(2131297580, 4);
    // Slot 5 is keyed by R.id.time rather than a literal id. It is passed on as caption.
    VIEW_INDICES.put(R.id.time, 5);
    VIEW_INDICES.put(2131296490, 6);
    VIEW_INDICES.put(2131297981, 7);
  }

  public LottieOverlayBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight slots: slot 0 for the root plus slots 1 to 7.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, VIEW_INDICES));
  }

  private LottieOverlayBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 6 becomes icon and slot 7 badge, so argument positions, not slot numbers, decide which
    // view fills which field.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.ImageView) bindings[6]
        , (com.airbnb.lottie.LottieAnimationView) bindings[2]
        , (android.view.View) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.TextView) bindings[5]
        );
    // Must follow the super call, which is what sets container from slot 0.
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
      // Non-zero means pending: -1 before the first invalidateAll, 1 after it, and 0 only once
      // executeBindings has run.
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
