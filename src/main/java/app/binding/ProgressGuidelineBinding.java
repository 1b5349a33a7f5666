package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelvitix.laozi.R;

/**
 * Binding of layout_game_menu_download, whose root is the content layout of the base.
 */
public class ProgressGuidelineBinding extends ProgressRowBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  private long dirtyFlags = -1L;
  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(R.id.glv1, 1);
    VIEW_INDICES.put(R.id.glv2, 2);
    VIEW_INDICES.put(R.id.ivDownloadProgress, 3);
    VIEW_INDICES.put(R.id.download_progress_bar, 4);
    VIEW_INDICES.put(R.id.vLine, 5);
    VIEW_INDICES.put(R.id.tvDownloadText, 6);
    VIEW_INDICES.put(R.id.tvDownloadText2, 7);
    VIEW_INDICES.put(R.id.tvPercent, 8);
  }

  public ProgressGuidelineBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEW_INDICES));
  }

  private ProgressGuidelineBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[4]
        , (android.view.View) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (sgt.o8app.ui.common.LabelAtlasText) bindings[8]
        );
    this.contentLayout.setTag(null);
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
