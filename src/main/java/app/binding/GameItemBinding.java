/*
 * Binds a game-item layout with 28 keyed views and no variables, passing each looked-up view to
 * ScreenBaseBinding. The public constructor builds a 29-slot array with mapBindings; the private
 * one casts the slots into the superclass constructor, clears contentLayout's tag, registers the
 * binding on the root and queues a first rebind. dirtyFlags then goes to 1 on invalidateAll and to
 * 0 on executeBindings, and hasPendingBindings reads it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public class GameItemBinding extends ScreenBaseBinding {
  private static final SparseIntArray VIEW_INDICES = new SparseIntArray();
  /**
   * Starts at -1 so hasPendingBindings reports true even before invalidateAll first runs. Every read
   * and write happens under this object's lock.
   */
  private long dirtyFlags = -1L;

  // View id -> index in the bindings array
  static {
    VIEW_INDICES.put(2131298472, 1);
    VIEW_INDICES.put(2131297196, 2);
    VIEW_INDICES.put(2131297295, 3);
    VIEW_INDICES.put(2131297296, 4);
    VIEW_INDICES.put(2131297209, 5);
    VIEW_INDICES.put(2131297210, 6);
    VIEW_INDICES.put(2131298410, 7);
    VIEW_INDICES.put(2131297216, 8);
    VIEW_INDICES.put(2131296464, 9);
    VIEW_INDICES.put(2131297261, 10);
    VIEW_INDICES.put(2131297211, 11);
    VIEW_INDICES.put(2131297118, 12);
    VIEW_INDICES.put(2131297576, 13);
    VIEW_INDICES.put(2131297218, 14);
    VIEW_INDICES.put(2131298149, 15);
    VIEW_INDICES.put(2131297577, 16);
    VIEW_INDICES.put(2131297288, 17);
    VIEW_INDICES.put(2131297217, 18);
    VIEW_INDICES.put(2131298148, 19);
    VIEW_INDICES.put(2131297289, 20);
    VIEW_INDICES.put(2131298032, 21);
    VIEW_INDICES.put(2131297219, 22);
    VIEW_INDICES.put(2131298150, 23);
    VIEW_INDICES.put(2131298034, 24);
    VIEW_INDICES.put(2131297290, 25);
    VIEW_INDICES.put(2131298035, 26);
    VIEW_INDICES.put(2131298380, 27);
    VIEW_INDICES.put(2131298492, 28);
  }

  public GameItemBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 29 = slot 0 for the root plus 28 slots keyed by VIEW_INDICES; an id with no matching view
    // leaves its slot null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, null, VIEW_INDICES));
  }

  private GameItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are passed in the superclass's parameter order, which differs from slot order: the
    // first argument is slot 9, slot 0 is the twelfth, and slots 19, 15 and 23 are cast to Space.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[12]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[18]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[22]
        , (sgt.o8app.ui.common.LabelAtlasText) bindings[10]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.constraintlayout.widget.Group) bindings[17]
        , (android.widget.ImageView) bindings[20]
        , (android.widget.ImageView) bindings[25]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (androidx.constraintlayout.widget.Group) bindings[13]
        , (android.widget.ImageView) bindings[16]
        , (androidx.constraintlayout.widget.Group) bindings[21]
        , (android.widget.ImageView) bindings[24]
        , (android.widget.ImageView) bindings[26]
        , (android.widget.Space) bindings[19]
        , (android.widget.Space) bindings[15]
        , (android.widget.Space) bindings[23]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[7]
        , (android.view.View) bindings[1]
        , (android.view.View) bindings[28]
        );
    // Clears the tag that mapBindings read to locate this view, so the tag is free for other use.
    this.contentLayout.setTag(null);
    // Stores this binding in the root's tag, the lookup DataBindingUtil.getBinding relies on.
    setRootTag(root);
    // Marks the binding dirty and requests a rebind, so hasPendingBindings is true until
    // executeBindings runs.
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
    // Only resets the mask: setVariable accepts no variables, so there is nothing to write to the
    // views.
    synchronized (this) {
      dirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads under the same lock that invalidateAll and executeBindings write under; any non-zero
    // value, including the initial -1, counts as pending.
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every id, telling callers this layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The super call passed 0 local fields, so no observable is watched and every change is
    // ignored.
    return false;
  }

}
