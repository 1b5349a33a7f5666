/*
 * A layout view that inflates a store button, plays its animation except on API 24 and 25, and
 * shows a countdown to the end of a limited gift pack event. requestLimEventList sends the
 * request, and the listener picks the first pack whose EndDate is still ahead of the corrected
 * clock. It then starts a one-second loop on the main-looper handler. When the time runs out, the
 * loop requests the list again, and when no pack is still running the container is hidden.
 * remainingMillis decides whether the loop continues, while displayMillis is what the text shows.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppLogger;
import sgt.o8app.R;
import sgt.utils.website.gson.GetLimEventListAndCheck;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetLimEventListAndCheckRequest;

public class StoreValueBtn extends RelativeLayout {
    private long endTimeMillis;
    private long displayMillis;
    private long remainingMillis;
    /**
     * Bound to the main looper so that every tick, and the text update it makes, runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout container = null;
    private TextView timeText = null;
    private LottieAnimationView animationView = null;

    public StoreValueBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.store_value_button, this);

        // 計時文字
        timeText = findViewById(R.id.serviceText);
        container = findViewById(R.id.container);

        animationView = findViewById(R.id.animationView);

        // API 24 / 25 不自動播放動畫
        boolean isAutoPlay = Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.N;
        if(isAutoPlay){
            animationView.playAnimation();
        }
    }

    // 發送 GetLimEventListAndCheck 請求
    public void requestLimEventList() {
        GetLimEventListAndCheckRequest request = new GetLimEventListAndCheckRequest(responseListener);
        request.send();
    }
    // response
    GetLimEventListAndCheckRequest.Listener responseListener = new GetLimEventListAndCheckRequest.Listener() {
        @Override
        public void onSuccess(int ret, List<GetLimEventListAndCheck.ResponseData.LimGiftPackList> packList) {
            // A ret other than 1 or an empty list hides the countdown instead of starting it.
            if(ret == 1 && packList.size() > 0) {
                try {
                    for(GetLimEventListAndCheck.ResponseData.LimGiftPackList limGiftPack : packList) {
                        String endDate = limGiftPack.EndDate;
                        // 把 EndDate 字串轉成毫秒
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", new Locale("zh", "TW"));
                        Date date = sdf.parse(endDate);
                        long endDateMillis = date.getTime();
                        // 以 Website 時間值校正目前時間
                        long timeMillis = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_OFFSET));
                        long elapsedRealTime = new Date().getTime() - timeMillis;
                        // 設定計時時間
                        setRemainingTime(elapsedRealTime, endDateMillis);
                        // Packs are checked in list order, and the first one still in the future
                        // wins; return keeps stopCountdown from hiding it.
                        if(remainingMillis > 0) {
                            startCountdown();
                            return;
                        }
                    }
                    // 沒有仍在進行中的活動
                    stopCountdown();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                stopCountdown();
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.debugAndSend("GetLimEventListAndCheckRequest.onError:: \n", errorMessage);
        }
    };

    // 設定計時時間
    public void setRemainingTime(long startedTime, long endTime) {
        endTimeMillis = endTime;
        // For example an end of 70,000 ms and a start of 10,000 ms give 60,000 ms, shown as
        // 00:01:00; only remainingMillis is clamped at zero here.
        displayMillis = endTime - startedTime;
        remainingMillis = displayMillis;

        if (remainingMillis < 0) {
            remainingMillis = 0;
        }
    }
    // 更新時間文字
    public void updateTimeText() {
        // For example 3,725,000 ms gives 3,725 seconds, split into 1 hour, 2 minutes and 5
        // seconds, shown as 01:02:05.
        int totalSeconds = (int) (displayMillis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        timeText.setText(timeString);
    }
    // 開始倒數計時
    public void startCountdown() {
        // Removing any pending tick first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(tickRunnable);
        updateTimeText();
        showContainer();
        handler.postDelayed(tickRunnable, 1000);
    }
    // 停止計時
    public void stopCountdown() {
        handler.removeCallbacks(tickRunnable);
        hideContainer();
        displayMillis = 0;
    }

    // 計時迴圈
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick takes one second from both counters, and the clamp below keeps negative
            // display values off the screen.
            remainingMillis -= 1000;
            displayMillis -= 1000;
            if (remainingMillis > 0) {
                if (displayMillis < 0) {
                    displayMillis = 0;
                }
                updateTimeText();
                handler.postDelayed(tickRunnable, 1000);
            } else {
                // When time runs out the list is fetched again, so either a later pack restarts
                // the countdown or the container is hidden.
                requestLimEventList();
            }
        }
    };

    public void hideContainer() {
        container.setVisibility(GONE);
    }

    public void showContainer() {
        container.setVisibility(VISIBLE);
    }
}
