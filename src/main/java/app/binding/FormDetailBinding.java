/*
 * Builds a FormBaseBinding for a form layout that has no data variables. viewIdIndex maps 35 view
 * ids to slots 1 to 35, mapBindings fills those slots plus the root in slot 0, and the private
 * constructor casts each slot to the view type FormBaseBinding expects. After construction the
 * binding tracks a single dirty bit: invalidateAll sets it, and executeBindings clears it without
 * writing to any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class FormDetailBinding extends FormBaseBinding {

    /**
     * Each id appears once and each slot from 1 to 35 once. Adding a view means adding an entry
     * here, raising the 36 passed to mapBindings and adding the cast in the matching constructor
     * position.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    /**
     * The starting -1 is overwritten by invalidateAll before the constructor returns.
     */
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131297086, 1);
        viewIdIndex.put(2131297087, 2);
        viewIdIndex.put(2131296461, 3);
        viewIdIndex.put(2131297088, 4);
        viewIdIndex.put(2131297089, 5);
        viewIdIndex.put(2131297090, 6);
        viewIdIndex.put(2131298420, 7);
        viewIdIndex.put(2131298488, 8);
        viewIdIndex.put(2131298389, 9);
        viewIdIndex.put(2131298378, 10);
        viewIdIndex.put(2131298473, 11);
        viewIdIndex.put(2131296886, 12);
        viewIdIndex.put(2131298419, 13);
        viewIdIndex.put(2131298038, 14);
        viewIdIndex.put(2131297186, 15);
        viewIdIndex.put(2131298377, 16);
        viewIdIndex.put(2131298417, 17);
        viewIdIndex.put(2131298475, 18);
        viewIdIndex.put(2131296889, 19);
        viewIdIndex.put(2131298040, 20);
        viewIdIndex.put(2131297224, 21);
        viewIdIndex.put(2131298418, 22);
        viewIdIndex.put(2131298387, 23);
        viewIdIndex.put(2131298474, 24);
        viewIdIndex.put(2131296887, 25);
        viewIdIndex.put(2131298039, 26);
        viewIdIndex.put(2131297195, 27);
        viewIdIndex.put(2131298388, 28);
        viewIdIndex.put(2131297192, 29);
        viewIdIndex.put(2131297193, 30);
        viewIdIndex.put(2131298384, 31);
        viewIdIndex.put(2131298385, 32);
        viewIdIndex.put(2131298386, 33);
        viewIdIndex.put(2131297203, 34);
        viewIdIndex.put(2131297190, 35);
    }

    public FormDetailBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        // 36 slots: slot 0 for the root and 35 for the ids above; null means no included layouts.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 36, null, viewIdIndex));
    }

    private FormDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Example: bindings[3] becomes footerLayout and bindings[12] becomes noteInput, matching
        // the first two view parameters of FormBaseBinding; a wrong cast type fails with
        // ClassCastException when the binding is built.
        super(bindingComponent, view, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (android.widget.EditText) bindings[12]
                , (android.widget.EditText) bindings[25]
                , (android.widget.EditText) bindings[19]
                , (androidx.constraintlayout.widget.Guideline) bindings[1]
                , (androidx.constraintlayout.widget.Guideline) bindings[2]
                , (androidx.constraintlayout.widget.Guideline) bindings[4]
                , (androidx.constraintlayout.widget.Guideline) bindings[5]
                , (androidx.constraintlayout.widget.Guideline) bindings[6]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.ImageView) bindings[29]
                , (android.view.View) bindings[30]
                , (android.widget.ImageView) bindings[27]
                , (android.widget.ImageView) bindings[34]
                , (android.widget.ImageView) bindings[21]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[14]
                , (android.widget.RelativeLayout) bindings[26]
                , (android.widget.RelativeLayout) bindings[20]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[31]
                , (android.widget.TextView) bindings[32]
                , (android.widget.TextView) bindings[33]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[28]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[7]
                , (android.view.View) bindings[11]
                , (android.view.View) bindings[24]
                , (android.view.View) bindings[18]
                , (android.view.View) bindings[8]
        );
        // Only the root's tag is cleared, since every other view was found by id rather than by
        // tag.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Marks the binding dirty so a first, empty pass is scheduled; hasPendingBindings reports
        // true until that pass runs.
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
        // Returns false for every id because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero tracked fields, this never receives a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so a pass only clears the flag, after which hasPendingBindings
        // returns false.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
