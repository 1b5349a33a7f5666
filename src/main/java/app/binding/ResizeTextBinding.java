package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelvitix.laozi.R;

/**
 * Binding of new_store_value_member_card_info.
 */
public class ResizeTextBinding extends ResizeTextBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  private long dirtyFlags = -1L;
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout container;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(R.id.memberCardInfo_container, 1);
    VIEW_INDICES.put(R.id.group, 2);
    VIEW_INDICES.put(R.id.iv_icon, 3);
    VIEW_INDICES.put(R.id.vLine, 4);
    VIEW_INDICES.put(R.id.memberCardInfo_progress, 5);
    VIEW_INDICES.put(R.id.tvPercent, 6);
    VIEW_INDICES.put(R.id.tvContent, 7);
    VIEW_INDICES.put(R.id.memberCardInfo_now, 8);
    VIEW_INDICES.put(R.id.memberCardInfo_next, 9);
    VIEW_INDICES.put(R.id.memberCardInfo_badge, 10);
  }

  public ResizeTextBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, VIEW_INDICES));
  }

  private ResizeTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (androidx.constraintlayout.widget.Group) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.view.View) bindings[4]
        , (android.widget.ProgressBar) bindings[5]
        , (sgt.utils.tool.ResizeTextView) bindings[6]
        , (sgt.utils.tool.ResizeTextView) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[10]
        );
    this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
