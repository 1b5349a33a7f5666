/*
 * Locates the three-row layout's views and passes them to ThreeRowBaseBinding. Fourteen ids map to
 * slots 1 to 14, the root in slot 0 becomes contentLayout, and each slot is cast to its parameter
 * type. No variables exist, so a binding pass only clears the single dirty bit that invalidateAll
 * sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class ThreeRowDetailBinding extends ThreeRowBaseBinding {

    /**
     * Slots 3 to 14 reuse NineIconsDetailBinding's ids in its order, shifted up by two to leave
     * slots 1 and 2 for the two guidelines.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131297084, 1);
        viewIdIndex.put(2131297083, 2);
        viewIdIndex.put(2131298470, 3);
        viewIdIndex.put(2131297188, 4);
        viewIdIndex.put(2131297190, 5);
        viewIdIndex.put(2131297227, 6);
        viewIdIndex.put(2131297202, 7);
        viewIdIndex.put(2131297201, 8);
        viewIdIndex.put(2131298396, 9);
        viewIdIndex.put(2131297213, 10);
        viewIdIndex.put(2131297212, 11);
        viewIdIndex.put(2131297192, 12);
        viewIdIndex.put(2131297194, 13);
        viewIdIndex.put(2131298390, 14);
    }

    public ThreeRowDetailBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        // 15 slots: the root plus the 14 ids.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 15, null, viewIdIndex));
    }

    private ThreeRowDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 2 becomes guidelineStart and slot 1 guidelineEnd, the reverse of table order;
        // swapping them would compile because both are Guideline. Example: slot 4 becomes
        // firstIcon and slot 3 becomes the divider.
        super(bindingComponent, view, 0
                , (androidx.constraintlayout.widget.Guideline) bindings[2]
                , (androidx.constraintlayout.widget.Guideline) bindings[1]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[9]
                , (android.view.View) bindings[3]
        );
        // Only the root was matched by tag, so only its tag is cleared.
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
        synchronized (this) {
            // Clearing the flag makes hasPendingBindings return false.
            this.dirtyFlags = 0;
        }
    }

}
