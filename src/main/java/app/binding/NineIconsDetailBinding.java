/*
 * Locates the nine-icon layout's views by id and passes them to NineIconsBinding. Twelve ids map
 * to slots 1 to 12, the root is slot 0 and becomes contentLayout, and each slot is cast to its
 * parameter's type. No variables exist, so a binding pass only clears the one dirty bit that
 * invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class NineIconsDetailBinding extends NineIconsBinding {

    /**
     * ThreeRowDetailBinding uses the same ids in the same order, at slots 3 to 14.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131298470, 1);
        viewIdIndex.put(2131297188, 2);
        viewIdIndex.put(2131297190, 3);
        viewIdIndex.put(2131297227, 4);
        viewIdIndex.put(2131297202, 5);
        viewIdIndex.put(2131297201, 6);
        viewIdIndex.put(2131298396, 7);
        viewIdIndex.put(2131297213, 8);
        viewIdIndex.put(2131297212, 9);
        viewIdIndex.put(2131297192, 10);
        viewIdIndex.put(2131297194, 11);
        viewIdIndex.put(2131298390, 12);
    }

    public NineIconsDetailBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        // 13 slots: the root plus the 12 ids.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 13, null, viewIdIndex));
    }

    private NineIconsDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Example: slot 2 becomes leftIcon and slot 1 becomes divider, while titleText and
        // subtitleText come from slots 12 and 7.
        super(bindingComponent, view, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[7]
                , (android.view.View) bindings[1]
        );
        // The root is the only view located by tag, so only its tag is cleared.
        this.contentLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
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

    @Override
    protected void executeBindings() {
        // Clearing the flag makes hasPendingBindings return false until invalidateAll runs again.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
