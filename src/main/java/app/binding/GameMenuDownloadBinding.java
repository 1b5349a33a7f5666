/*
 * Binds the game-menu download layout, which has no variables. The public constructor maps 20
 * slots with mapBindings, and the private one passes slots 1 to 19 to the base class in its
 * parameter order and keeps slot 0 as a private container. After tagging the root it calls
 * invalidateAll, and the dirtyFlags mask, locked on this object, then records whether
 * executeBindings still has to run.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class GameMenuDownloadBinding extends GameMenuDownloadBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * -1 reports bindings as pending before the first invalidateAll. It is guarded by this object's
   * lock.
   */
  private long dirtyFlags = -1L;
  /**
   * Root ConstraintLayout from slot 0, kept here because the base class has no field for it.
   */
  @NonNull
  private final ConstraintLayout container;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131297354, 1);
    VIEW_INDICES.put(2131297357, 2);
    VIEW_INDICES.put(2131297109, 3);
    VIEW_INDICES.put(2131298476, 4);
    VIEW_INDICES.put(2131298403, 5);
    VIEW_INDICES.put(2131297204, 6);
    VIEW_INDICES.put(2131297206, 7);
    VIEW_INDICES.put(2131296985, 8);
    VIEW_INDICES.put(2131297207, 9);
    VIEW_INDICES.put(2131297205, 10);
    VIEW_INDICES.put(2131298481, 11);
    VIEW_INDICES.put(2131297110, 12);
    VIEW_INDICES.put(2131298479, 13);
    VIEW_INDICES.put(2131298147, 14);
    VIEW_INDICES.put(2131298482, 15);
    VIEW_INDICES.put(2131298404, 16);
    VIEW_INDICES.put(2131298405, 17);
    VIEW_INDICES.put(2131298478, 18);
    VIEW_INDICES.put(2131297254, 19);
  }

  public GameMenuDownloadBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 20 slots: slot 0 for the root plus slots 1 to 19 keyed in VIEW_INDICES.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, VIEW_INDICES));
  }

  private GameMenuDownloadBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Trace: slot 8 becomes downloadView, slots 1 and 2 the two Lottie views, slot 19 priceLabel
    // and slot 17 countLabel; a slot holding a different view type fails its cast with
    // ClassCastException.
    super(bindingComponent, root, 0
        , (sgt.o8app.customUI.GameMenuDownloadView) bindings[8]
        , (androidx.constraintlayout.widget.Group) bindings[3]
        , (androidx.constraintlayout.widget.Group) bindings[12]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[9]
        , (sgt.o8app.ui.common.LabelAtlasText) bindings[19]
        , (com.airbnb.lottie.LottieAnimationView) bindings[1]
        , (com.airbnb.lottie.LottieAnimationView) bindings[2]
        , (android.widget.Space) bindings[14]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[16]
        , (sgt.o8app.ui.common.LabelAtlasText) bindings[17]
        , (android.view.View) bindings[4]
        , (android.view.View) bindings[18]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[11]
        , (android.view.View) bindings[15]
        );
    this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag mapBindings used to find the container, before the root is tagged with this
    // binding.
    this.container.setTag(null);
    setRootTag(root);
    // Last step, so the first rebind is requested only once every field is set.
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
      // Resets the mask only; with no variables there is nothing to push to the views.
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
    // Declines every variable id by returning false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
