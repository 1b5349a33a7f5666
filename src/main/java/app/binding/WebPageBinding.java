/*
 * Locates a page layout's WebView by id and its root ConstraintLayout. It passes the WebView to
 * WebBinding and keeps the root privately. With no variables, a binding pass only clears the dirty
 * bit that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class WebPageBinding extends WebBinding {

    /**
     * One id maps to slot 1, the WebView; slot 0 is the root.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootlayout;
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131297982, 1);
    }

    public WebPageBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        // Two slots: the root and the WebView.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, null, viewIdIndex));
    }

    private WebPageBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
                , (android.webkit.WebView) bindings[1]
        );
        // The root is kept in this class because WebBinding's constructor receives only the
        // WebView; as the only view found by tag, its tag is cleared.
        this.rootlayout = (ConstraintLayout) bindings[0];
        this.rootlayout.setTag(null);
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
            this.dirtyFlags = 0;
        }
    }

}
