/*
 * Locates the guideline-icons layout's views and hands them to GuidelineIconsBinding. Eleven view
 * ids map to slots 1 to 11, the root fills slot 0, and the constructor casts each slot to its
 * parameter type. The layout has no variables, so a binding pass only clears the single dirty bit
 * that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class GuidelineIconsDetailBinding extends GuidelineIconsBinding {

    /**
     * Slot numbers are fixed by this table, and the constructor below must cast the same slot
     * numbers.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131298174, 1);
        viewIdIndex.put(2131298176, 2);
        viewIdIndex.put(2131298175, 3);
        viewIdIndex.put(2131298129, 4);
        viewIdIndex.put(2131297372, 5);
        viewIdIndex.put(2131298131, 6);
        viewIdIndex.put(2131297086, 7);
        viewIdIndex.put(2131297087, 8);
        viewIdIndex.put(2131298389, 9);
        viewIdIndex.put(2131297191, 10);
        viewIdIndex.put(2131297203, 11);
    }

    public GuidelineIconsDetailBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        // 12 slots: the root plus the 11 ids above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 12, null, viewIdIndex));
    }

    private GuidelineIconsDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Example: slot 0, the root, becomes firstLayout and slot 6 becomes secondLayout, while
        // guidelineStart and guidelineEnd come from slots 7 and 8.
        super(bindingComponent, view, 0
                , (androidx.constraintlayout.widget.Guideline) bindings[7]
                , (androidx.constraintlayout.widget.Guideline) bindings[8]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[11]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.view.View) bindings[5]
                , (android.widget.ImageView) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[9]
        );
        // Only the root was found by tag, so only its tag is cleared.
        this.firstLayout.setTag(null);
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
        // Returns false for every id since no variables exist.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag ends the pending state that hasPendingBindings reports.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
