package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelvitix.laozi.R;

/**
 * Binding of layout_op_activity, whose root is a MotionLayout.
 */
public class MotionRecyclerBinding extends MotionRecyclerBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  private long dirtyFlags = -1L;
  @NonNull
  private final androidx.constraintlayout.motion.widget.MotionLayout container;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(R.id.ivActivityExpandArrow, 1);
    VIEW_INDICES.put(R.id.vOpActivityExpandBg, 2);
    VIEW_INDICES.put(R.id.rvOpActivity, 3);
  }

  public MotionRecyclerBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_INDICES));
  }

  private MotionRecyclerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.view.View) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        );
    this.container = (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0];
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
