/*
 * Dialog fragment base that runs subclass hooks only while the model is ready and the website
 * facade exists. When it is not ready at create time, the dialog is dismissed instead of calling
 * onSafeCreate.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.ModelHelper;

public abstract class GuardedFragment extends DialogFragment {

    public boolean isNotReady() {
        return !ModelHelper.isModelReady() || WebsiteFacade.getInstance() == null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNotReady()) {
            dismiss();
            return;
        }
        this.onSafeCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Readiness is checked again at destroy time, so onSafeDestroy may be skipped even though
        // onSafeCreate ran.
        if (isNotReady()) {
            return;
        }
        this.onSafeDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (isNotReady()) {
            return;
        }
        this.onViewReleased();
    }

    public void onViewReleased() {

    }

    public void onSafeCreate(Bundle savedInstanceState) {

    }

    public void onSafeDestroy() {

    }
}
