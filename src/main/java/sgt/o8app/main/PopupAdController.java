/*
 * Shows a full-window ad over an activity's decor view once a game loading bulletin request
 * returns a valid picture, unless the user has hidden that ad for the day. The ads hidden today
 * live in a stored list of row ids, which is reset when the stored month and day change; the
 * popup's checkbox adds or removes the current id. scheduleCountdown starts a three-second timer
 * that ends in dismiss, and refreshPopup rebuilds the view while keeping its timer text and check
 * state. The activity is held through a weak reference, so every view step returns quietly once it
 * is gone.
 */
package sgt.o8app.main;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.webapi.LoadingPictureParser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import sgt.o8app.customUI.ChartItemLayout;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetGameLoadingBulletinRequest;

public class PopupAdController {
    private ChartItemLayout popupView = null;
    private CountDownTimer countDownTimer = null;
    private boolean started = false;
    private LoadingPictureParser.LoadingPicture adData = null;
    private WeakReference<Activity> activityRef = null;

    public PopupAdController(Activity activity, int gameCategory, int gameID) {
        activityRef = new WeakReference<>(activity);
        requestAd(gameCategory, gameID);
    }

    private void requestAd(int gameCategory, int gameID) {
        GetGameLoadingBulletinRequest gameLoadingBulletinRequest =
            new GetGameLoadingBulletinRequest(new GetGameLoadingBulletinRequest.GameLoadingBulletinListener() {
                @Override
                public void onResult(LoadingPictureParser.LoadingPicture pictureData) {
                    // Results other than code 1 are dropped and errors are ignored, so no popup
                    // appears in those cases.
                    if(pictureData.resultCode != 1) { return; }

                    adData = pictureData;
                    if(shouldShow()) { showPopup(); }
                }
                @Override
                public void onError(String error) {}
            });
        gameLoadingBulletinRequest.setParams(gameCategory, gameID);
        gameLoadingBulletinRequest.send();
    }

    private void showPopup() {
        Activity activity = this.activityRef.get();
        if (activity == null) { return; }
        ViewGroup rootView = getRootView(activity);
        if (rootView == null) { return; }

        // Window attributes sized to MATCH_PARENT serve as the layout params, so the popup covers
        // the whole decor view.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.popupView = new ChartItemLayout(activity, null, adData);

        rootView.addView(popupView, params);

        // Checkbox changes update today's hidden list; the cancel button dismisses the popup.
        this.popupView.setCheckBtnListener(this::onCheckChanged);
        this.popupView.setCancelBtnListener(this::dismiss);
    }

    private boolean shouldShow() {
        DataEntry loadingPictureKey = GlobalModel.ProfileKeys.gameLoadingBulletinDate;
        String localDate = ModelHelper.getString(loadingPictureKey);
        // Only month and day are kept, in MM/dd form, so the hidden list resets on the first check
        // of each new day.
        String currentDate = new SimpleDateFormat("MM/dd").format(System.currentTimeMillis());

        boolean result = true;

        // Three cases: with no stored day, today is stored and the popup shows; with a different
        // day, the hidden list is cleared, today is stored and the popup shows; on the same day,
        // it shows only when rowId is not in the list.
        if(null != localDate){
            if(!localDate.equals(currentDate)) {
                ModelHelper.setString(GlobalModel.ProfileKeys.gameLoadingBulletin, "");
                ModelHelper.setString(loadingPictureKey, currentDate);
            }
            else{
                loadingPictureKey = GlobalModel.ProfileKeys.gameLoadingBulletin;
                String localList =  ModelHelper.getString(loadingPictureKey);
                if(!TextUtils.isEmpty(localList)) {
                    // Entries are split on ", " and trimmed, matching the "12, 34" form that
                    // addShownId writes.
                    ArrayList<String> idList = new ArrayList<>(Arrays.asList(localList.split(", ")));
                    Iterator itr = idList.iterator();
                    while (itr.hasNext()) {
                        if (Integer.parseInt(((String) itr.next()).trim()) == this.adData.rowId) {
                            result = false;
                        }
                    }
                }
            }
        }
        else{
            ModelHelper.setString(loadingPictureKey, currentDate);
        }

        return this.adData != null ? result : false;
    }

    private void onCheckChanged(boolean isChecked) {
        if (isChecked) {
            addShownId(this.adData.rowId);
            return;
        }
        removeShownId(this.adData.rowId);
    }

    private void startCountdown() {
        // A running timer is kept, and a second one is not created.
        if (this.countDownTimer != null) {
            return;
        }

        // 3010 ms with 1000 ms ticks: the ticks near 3010, 2010 and 1010 ms show 3, 2 and 1
        // seconds before onFinish dismisses the popup.
        this.countDownTimer = new CountDownTimer(3010, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (seconds > 0 && popupView != null) {
                    popupView.setCountDownTimerText(seconds + "秒後關閉...");
                }
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    private void removeShownId(int adId) {
        DataEntry loadingPictureKey = GlobalModel.ProfileKeys.gameLoadingBulletin;
        String localList =  ModelHelper.getString(loadingPictureKey);
        if(TextUtils.isEmpty(localList)) { return; }

        List<String> idList = new ArrayList<>(Arrays.asList(localList.split(",")));
        String id = "" + adId;
        if(!idList.contains(id)) { return; }
        idList.remove(id);

        // List.toString gives "[12, 34]"; stripping the brackets stores "12, 34".
        localList = idList.toString();
        localList = localList.replaceAll("[\\[\\]]", "");
        ModelHelper.setString(loadingPictureKey, localList);
    }

    private void addShownId(int adId) {
        DataEntry loadingPictureKey = GlobalModel.ProfileKeys.gameLoadingBulletin;
        String localList = ModelHelper.getString(loadingPictureKey);
        List<String> idList;
        if(!TextUtils.isEmpty(localList)) {
            idList = new ArrayList<>(Arrays.asList(localList.split(",")));
        }
        else{
            idList = new ArrayList<>();
        }
        
        String id = "" + adId;
        idList.add(id);

        localList = idList.toString();
        localList = localList.replaceAll("[\\[\\]]", "");
        ModelHelper.setString(loadingPictureKey, localList);
    }

    /**
     * Removes the popup from the decor view and stops any timer; once both fields are null, a
     * further call does nothing.
     */
    public void dismiss() {
        if (this.popupView != null) {
            Activity activity = this.activityRef.get();
            if (activity == null) { return; }
            ViewGroup rootView = getRootView(activity);
            if (rootView == null) { return; }
            rootView.removeView(this.popupView);
            this.popupView = null;
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    public void refreshPopup() {
        Activity activity = this.activityRef.get();
        if (activity == null) { return; }

        ViewGroup rootView = getRootView(activity);
        if (rootView == null) { return; }

        // Only a popup still attached to the decor view is rebuilt.
        if (this.popupView == null || rootView.indexOfChild(this.popupView) == -1) { return; }

        String timerText = this.popupView.getCountDownTimerText();
        boolean isChecked = this.popupView.isChecked();
        rootView.removeView(this.popupView);

        // showPopup replaces popupView with a new view, which then gets the saved timer text and
        // check state.
        showPopup();
        this.popupView.setCountDownTimerText(timerText);
        this.popupView.setCheck(isChecked);
    }

    public void scheduleCountdown() {
        // Only the first call counts: started is set before the null check, so a call made before
        // the popup exists uses up that chance.
        if (this.started){ return; }
        this.started = true;
        if (this.popupView == null) { return; }
        // Posting to the view defers the timer start to the view's message queue on the UI thread.
        this.popupView.post(this::startCountdown);
    }

    private ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
