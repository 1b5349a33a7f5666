/*
 * Shows a full-window CheckableBarLayout overlay on an activity's decor view, unless today's
 * stored list of dismissed ids already holds popupId. The constructor checks shouldShowPopup and
 * adds the overlay. Ticking the box writes popupId into a comma-separated profile string, and
 * unticking removes it. shouldShowPopup clears that list whenever the stored date string differs
 * from the freshly formatted one. The activity is held weakly, so each view operation stops
 * quietly once it is gone. A null popupView means no overlay has been built.
 */
package sgt.o8app.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sgt.o8app.customUI.CheckableBarLayout;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class DailyPopupManager {

    private CheckableBarLayout popupView = null;
    private WeakReference<Activity> activityRef = null;
    /**
     * Id written to the stored list and compared against it; the lookup parses each stored entry
     * as an int.
     */
    private int popupId = 9487;

    public void dismissPopup() {
        if (popupView != null) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ViewGroup rootView = getRootView(activity);
            if (rootView == null) {
                return ;
            }
            rootView.removeView(popupView);
            popupView = null;
        }
    }

    private void onCheckChanged(boolean _checked) {
        if (_checked) {
            addIdToList(popupId);
        } else {
            removeIdFromList(popupId);
        }
    }

    private void addIdToList(int _popupId) {
        DataEntry key = GlobalModel.ProfileKeys.evoGameLoadingBulletin;
        List<String> idList = null;
        String idListString = ModelHelper.getString(key);
        if (!TextUtils.isEmpty(idListString)) {
            idList = new ArrayList<>(Arrays.asList(idListString.split(",")));
        } else {
            idList = new ArrayList<>();
        }
        idList.add(_popupId + "");
        // List.toString gives "[a, b]", and stripping the brackets stores "a, b"; for example, an
        // existing "1" plus 9487 is saved as "1, 9487".
        ModelHelper.setString(key, idList.toString().replaceAll("[\\[\\]]", ""));
    }

    private void removeIdFromList(int _popupId) {
        DataEntry key = GlobalModel.ProfileKeys.evoGameLoadingBulletin;
        List<String> idList;
        String idListString = ModelHelper.getString(key);
        if (TextUtils.isEmpty(idListString)) {
            return ;
        } else {
            idList = new ArrayList<>(Arrays.asList(idListString.split(",")));
        }

        if (!idList.contains(_popupId + "")) {
            return ;
        }
        // ArrayList.remove(Object) drops only the first equal entry, so a duplicated id leaves one
        // copy behind.
        idList.remove(_popupId + "");
        ModelHelper.setString(key, idList.toString().replaceAll("[\\[\\]]", ""));
    }

    private boolean shouldShowPopup() {
        DataEntry key = GlobalModel.ProfileKeys.evoGameLoadingBulletinDate;
        boolean ShowPopup = true;
        String getString = ModelHelper.getString(key);
        // The current time formatted with this pattern is compared with the stored value; a
        // mismatch resets the id list and stores the new value.
        SimpleDateFormat sdFormat = new SimpleDateFormat("");
        String currentDateTime = sdFormat.format(System.currentTimeMillis());
        List<String> ids;
        // With no stored value yet, the formatted value is recorded and the popup is shown.
        if (getString != null) {
            if (!getString.equals(currentDateTime)) {
                ModelHelper.setString(GlobalModel.ProfileKeys.evoGameLoadingBulletin, "");
                ModelHelper.setString(key, currentDateTime);
            } else {
                String str = ModelHelper.getString(GlobalModel.ProfileKeys.evoGameLoadingBulletin);
                if (!TextUtils.isEmpty(str)) {
                    // Splits on ", " to match how addIdToList joins entries, then trims and parses
                    // each one; a non-numeric entry would throw NumberFormatException.
                    ids = new ArrayList<>(Arrays.asList(str.split(", ")));
                    for (String st : ids) {
                        if (Integer.parseInt(st.trim()) == popupId) {
                            ShowPopup = false;
                        }
                    }
                }
            }
        } else
            ModelHelper.setString(key, currentDateTime);

        return ShowPopup;
    }

    public DailyPopupManager(Activity _activity) {
        activityRef = new WeakReference<>(_activity);
        // The popup is added during construction, so the activity's window and decor view must
        // already be available here.
        if (shouldShowPopup())
            showPopup();
    }

    public void onCancel() {
        if (popupView != null) {
            // Cancel sets the cache flag and hides the view without detaching it, so resumePopup
            // can make it visible again later.
            ModelHelper.setBoolean(GlobalModel.CacheKeys.isOpenedEvoPriveAd, true);
            popupView.setVisible(View.GONE);
        }
    }

    public void resumePopup() {
        // 0 is View.VISIBLE; the popup reappears only if the stored date and checked ids still
        // allow it.
        if (popupView != null && shouldShowPopup())
            popupView.setVisible(0);
    }

    public void refreshPopup() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ViewGroup rootView = getRootView(activity);
        if (rootView == null) {
            return;
        }
        // Rebuilt only while still attached, because showPopup always creates a fresh view; the
        // checkbox state is copied onto the new one.
        if (popupView != null && (rootView.indexOfChild(popupView) != -1)) {
            boolean checked = popupView.isChecked();
            rootView.removeView(popupView);
            showPopup();
            popupView.setCheck(checked);
        }
    }

    private void showPopup() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ViewGroup rootView = getRootView(activity);
        if (rootView == null) {
            return;
        }

        // The window's attribute object serves as layout params, with both sizes set to
        // MATCH_PARENT so the overlay fills the decor view.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        popupView = new CheckableBarLayout(activity);
        rootView.addView(popupView,  params);
        popupView.setCheckBtnListener(checked -> onCheckChanged(checked));
        popupView.setCancelBtnListener(this::onCancel);
    }

    private ViewGroup getRootView(Activity _activity) {
        Window window = _activity.getWindow();
        // The decor view is the window's top-level view, so the overlay is drawn above the
        // activity's content.
        ViewGroup rootView = (ViewGroup) window.getDecorView();
        return rootView;
    }
}
