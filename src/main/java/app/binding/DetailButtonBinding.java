/*
 * Shows one card item in a dialog layout. The constructor locates the views, setViewModel stores
 * the item and marks it dirty, and executeBindings, scheduled by the data binding base class,
 * copies the item's image URL, count, description, name and either its expire date or a string
 * resource into five views. dirtyFlags is the state shared between these calls, and it is read and
 * cleared only under the object's lock. With a null item the count shows "0", rightText shows the
 * string resource and the other views get null.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import adapter.BindingAdapters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.webapi.CardListApi;

public class DetailButtonBinding extends DialogBinding {

    /**
     * Maps view ids to slots 6 to 8 of the array mapBindings fills; slot 0 is the root and slots 1
     * to 5 are found by binding tag.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootlayout;
    /**
     * Bit 0x1 marks a new item and 0x2 a full refresh; the starting -1 is replaced by the
     * constructor's invalidateAll.
     */
    private long dirtyFlags = -1;

    static {
        viewIdIndex.put(2131296503, 6);
        viewIdIndex.put(2131297200, 7);
        viewIdIndex.put(2131296283, 8);
    }

    public DetailButtonBinding(DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 9, null, viewIdIndex));
    }

    private DetailButtonBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots are cast in the order DialogBinding's constructor takes its views, so a slot and
        // its cast must change together.
        super(bindingComponent, view, 0
                , (android.widget.Space) bindings[8]
                , (sgt.o8app.ui.common.CustomButton) bindings[6]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
        );
        this.closeImage.setTag(null);
        this.rootlayout = (ConstraintLayout) bindings[0];
        this.rootlayout.setTag(null);
        this.titleText.setTag(null);
        this.leftText.setTag(null);
        this.rightText.setTag(null);
        this.messageText.setTag(null);
        // invalidateAll schedules a first pass, so the views are filled even before any item is
        // given.
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning drops a pending 0x1, yet the item still shows, because 0x2 alone makes
            // executeBindings refresh every view from the current viewModel.
            dirtyFlags = 0x2L;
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
    public void setViewModel(CardListApi.CardItem viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so the item can only be given through setViewModel.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a flag set by another thread after this point
        // stays in the field for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final CardListApi.CardItem viewModel = this.viewModel;
        // Only bits 0x1 and 0x2 mean work; 0x4 and 0x8 are set below on this local copy only, to
        // pick rightText's source.
        long changedFlags = dirtyFlags & 0x3L;
        java.lang.String viewModelImageUrl;
        java.lang.String viewModelCardName;
        java.lang.String viewModelDescription;
        java.lang.String textValueOfViewModelCardCount;
        boolean showExpireText;
        if (changedFlags != 0) {
            int viewModelCardCount;
            int viewModelIsDeadLine;
            if (viewModel != null) {
                viewModelImageUrl = viewModel.imageUrl;
                viewModelCardName = viewModel.cardName;
                viewModelCardCount = viewModel.count;
                viewModelDescription = viewModel.description;
                viewModelIsDeadLine = viewModel.isDeadLine;
            } else {
                viewModelIsDeadLine = 0;
                viewModelCardCount = 0;
                viewModelDescription = null;
                viewModelImageUrl = null;
                viewModelCardName = null;
            }
            textValueOfViewModelCardCount = java.lang.String.valueOf(viewModelCardCount);
            // a zero isDeadLine shows the expire text instead of the deadline
            showExpireText = viewModelIsDeadLine == 0;
            if (changedFlags != 0) {
                if (showExpireText) {
                    // Example: isDeadLine 0 sets 0x8 and rightText gets the string resource;
                    // isDeadLine 1 sets 0x4 and rightText gets expireDate.
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
        } else {
            textValueOfViewModelCardCount = null;
            showExpireText = false;
            viewModelDescription = null;
            viewModelImageUrl = null;
            viewModelCardName = null;
        }
        java.lang.String viewModelIsDeadLineTextCardExpire =
                (dirtyFlags & 0x4L) != 0 && viewModel != null ? viewModel.expireDate : null;
        long rebindFlags = dirtyFlags & 0x3L;
        if (rebindFlags != 0) {
            if (showExpireText) {
                // Replaces the null from above with a string resource read through rightText's
                // resources.
                viewModelIsDeadLineTextCardExpire = rightText.getResources().getString(2131755794);
            }
        } else {
            viewModelIsDeadLineTextCardExpire = null;
        }
        if (rebindFlags != 0) {
            BindingAdapters.loadImage(this.closeImage, viewModelImageUrl);
            TextViewBindingAdapter.setText(this.titleText, textValueOfViewModelCardCount);
            BindingAdapters.bindText(this.leftText, viewModelDescription);
            TextViewBindingAdapter.setText(this.rightText, viewModelIsDeadLineTextCardExpire);
            TextViewBindingAdapter.setText(this.messageText, viewModelCardName);
        }
    }

}
