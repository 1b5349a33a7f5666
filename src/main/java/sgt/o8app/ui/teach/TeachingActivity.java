/*
 * Runs a first-login guide that walks the user through tapped overlay steps, downloads a tutorial
 * video in the background and finally sends the user to the main screen. onInitialize wires the
 * views, then starts the download; prepareVideo and the click listener both read the shared step,
 * videoReady and downloadFailed fields, so whichever finishes last (the download or the user's tap
 * on step2) opens TeachingVideoActivity. The video's result sets step 13. The step13 tap sends a
 * claim request whose callbacks may chain a second claim for VIP users. Every callback path ends
 * in finishGuide.
 */
package sgt.o8app.ui.teach;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import app.binding.GuidelineIconsBinding;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.webapi.FlagStatusApi;

import com.facebook.appevents.AppEventsLogger;

import storage.StorageHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppsFlyerHelper;
import sgt.o8app.main.ConnectivityObserver;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.OneLink;
import sgt.o8app.xmpp.XmppManager;
import app.utils.filehelper.FileDownloadTask;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ClearFlagAndGivePointRequest;

/**
 * 首次登入引導頁(firstIcon~sixthIcon)
 */
public class TeachingActivity extends BaseActivity {

    /**
     * Inflated in onInitialize; every method that touches views relies on it being set before it
     * runs.
     */
    private GuidelineIconsBinding binding;

    /**
     * Tags the video launch so onActivityResult can tell that result apart from any other.
     */
    private final int videoRequestCode = 999;
    /**
     * Guide progress as set by the code: 1 after setup, 2 after step1, 3 once the video is
     * requested, 13 after the video or enter, and 0 on the questionnaire skip path. prepareVideo's
     * callbacks compare it with 3 to decide whether a waiting user should get the video.
     */
    private int step = 0;
    // 是否完成下載影片
    private boolean videoReady = false, downloadFailed = false;

    /**
     * Copied from the profile's isAuthMobile flag in onInitialize; it selects drawables here and
     * decides whether the second claim request is sent.
     */
    private boolean isVip = false;


    /**
     * Sets the step images, starts the pulsing arrow on thirdIcon and attaches one shared listener
     * to the step views. It must run after binding is inflated.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setupGuideViews() {
        // Only fourthIcon and fifthIcon differ between the two branches; sixthIcon gets flow6_b
        // either way.
        if (isVip) {
            binding.fourthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow4_b));
            binding.sixthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow6_b));
            binding.fifthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow5_b));
        } else {
            binding.fourthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow4_c));
            binding.sixthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow6_b));
            binding.fifthIcon.setImageDrawable(getResources().getDrawable(R.drawable.flow5_a));
        }

        // 啟動動畫
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_tip_anim);
        binding.thirdIcon.startAnimation(animation);

        // All these views share one listener, which branches on the clicked view's ID, so a view
        // whose ID matches no case does nothing.
        binding.fourthIcon.setOnClickListener(onStepClickListener);
        binding.sixthIcon.setOnClickListener(onStepClickListener);
        binding.fifthIcon.setOnClickListener(onStepClickListener);
        binding.thirdIcon.setOnClickListener(onStepClickListener);
        binding.separator.setOnClickListener(onStepClickListener);
        binding.firstIcon.setOnClickListener(onStepClickListener);
        binding.secondIcon.setOnClickListener(onStepClickListener);

        // Log - Step1
        AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Click_Step1");
    }

    /**
     * Makes the tutorial video available in the app storage directory. The file's existence is the
     * only readiness test, so an existing file counts as ready at once.
     */
    private void prepareVideo() {
        final File videoFile = new File(StorageHelper.resolvePath(StorageHelper.resolveStorageDir(this)), "NoviceTeachingVideo.mp4");

        if (videoFile.exists()) {
            videoReady = true;
            dismissProgress();
            // If the user already tapped step2 (step is 3), the progress dialog is closed and the
            // video opens immediately instead of waiting for another tap.
            if (step == 3) {
                dismissProgress();
                Intent intent = new Intent(TeachingActivity.this, TeachingVideoActivity.class);
                startActivityForResult(intent, videoRequestCode);
                binding.sixthIcon.setVisibility(View.GONE);
            }
        } else {
            // 進行影片下載
            FileDownloadTask task = new FileDownloadTask();
            // Turns off connection caching so the latest server copy is fetched.
            task.setUseCaches(false);
            // The download URL is the value from WebsiteFacade key 2 followed by
            // /MobileApp/NoviceTeachingVideo.mp4, and the data is written to the same file checked
            // above.
            task.addItem(WebsiteFacade.getInstance().getValue(2) + "/MobileApp/" + "NoviceTeachingVideo.mp4", videoFile);

            // Neither callback is assumed to arrive on the UI thread; success work is posted
            // through a view so it runs on the main thread.
            task.start(new FileDownloadTask.ProgressListener() {
                @Override
                public void onProgress(final int total, final int success, final long loaded, final long totalLength) {
                    // With one item queued, total equals success only when that item has finished;
                    // for example 1 of 1 triggers success, while 0 of 1 keeps waiting.
                    if (total == success) {
                        binding.thirdIcon.post(this::onDownloadSuccess);
                    }
                }

                @Override
                public void onError(final Exception e) {
                    AppLogger.debugAndSend("TeachVideoDownloadError", "error_message: " + e.toString());
                    // Deletes the partial file; otherwise the next run's exists() check would
                    // treat a broken download as ready.
                    videoFile.delete();
                    dismissProgress();
                    // The flag makes a later step2 tap show the failure toast instead of waiting
                    // forever; the toast is posted here only when the user is already waiting at
                    // step 3.
                    downloadFailed = true;
                    // 提示用戶下載失敗
                    if (step == 3) {
                        binding.thirdIcon.post(this::showDownloadError);
                    }
                }

                // Marks the video ready so a later step2 tap opens it directly, or opens it now if
                // the user is already waiting.
                private void onDownloadSuccess() {
                    videoReady = true;
                    dismissProgress();
                    if (step == 3) {
                        Intent intent = new Intent(TeachingActivity.this, TeachingVideoActivity.class);
                        startActivityForResult(intent, videoRequestCode);
                        binding.sixthIcon.setVisibility(View.GONE);
                    }
                }

                private void showDownloadError() {
                    Toast.makeText(TeachingActivity.this, getString(R.string.video_download_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Logs completion analytics, opens NewMainActivity and closes the guide. Both claim callbacks
     * reach this method on success or error, so the guide leaves once the request returns.
     */
    private void finishGuide() {
        // Log - Step5
        AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Click_Step5");
        // Analytics
        AnalyticsHelper.logEventWithValue(getPageName(), "novice_guide_step", "done");
        AnalyticsHelper.logEvent(getPageName(), "newuser");

        AppsFlyerHelper.logEventWithParam(this, "marketing_novice_guide", "finish_guide", "success");
        AppsFlyerHelper.logTutorialCompletion(this);

        AnalyticsHelper.logMessageEvent("首次登入", "NoviceTeaching_Complete_Into_Lobby");
        AnalyticsHelper.logMessageEvent("進入大廳", "NewMainActivity");

        AppsFlyerHelper.logCpaEvent(this, "lobby");

        Intent intent = new Intent(this, NewMainActivity.class);
        // These flags reuse an existing NewMainActivity at the top of the stack, or bring one
        // forward, rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A memberKind of 4 opens the main screen on the GAME tab, passed as the enum's ordinal.
        if (ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) == 4) {
            intent.putExtra("page_index", NewMainActivity.Tab.GAME.ordinal());
        }

        // Forwards the questionnaire deep-link key and value so the main screen can continue that
        // flow.
        if (OneLink.INSTANCE.isKey("questionnaire")) {
            intent.putExtra(LaunchActivity.DEEP_LINK_SUB1_EXTRA, OneLink.INSTANCE.getKeyName());
            intent.putExtra(LaunchActivity.DEEP_LINK_VALUE_EXTRA, OneLink.INSTANCE.getKeyValue());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teaching;
    }


    /**
     * Dispatches guide taps by view ID. Each case changes which layers are visible and advances
     * step.
     */
    private final View.OnClickListener onStepClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Drops taps that CommonUtils counts as too rapid, so a double tap cannot send the
            // claim request twice or skip two steps.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            switch (view.getId()) {
                // Closes the second layer and returns to the pulsing thirdIcon prompt; the
                // animation is reloaded because it is started afresh here.
                case R.id.ivCancelBtn:
                    binding.separator.setVisibility(View.GONE);
                    binding.thirdIcon.setVisibility(View.VISIBLE);
                    binding.secondLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(TeachingActivity.this, R.anim.arrow_tip_anim);
                    binding.thirdIcon.startAnimation(animation);
                    break;

                case R.id.step1:
                    binding.fourthIcon.setVisibility(View.GONE);
                    binding.sixthIcon.setVisibility(View.VISIBLE);
                    step = 2;
                    // Log - Step2
                    AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Click_Step2");
                    break;

                // Opens the second layer. For questionnaire deep-link users it also sends the
                // claim at once with step reset to 0, which skips the video.
                case R.id.skipBtn:
                    binding.thirdIcon.clearAnimation();
                    binding.thirdIcon.setVisibility(View.GONE);
                    binding.separator.setVisibility(View.VISIBLE);
                    binding.secondLayout.setVisibility(View.VISIBLE);
                    if (OneLink.INSTANCE.isKey("questionnaire")) {
                        step = 0;
                        showProgress(getString(R.string.public_loading));
                        ClearFlagAndGivePointRequest request = new ClearFlagAndGivePointRequest(bonusPointCallback);
                        request.setParameter(65536L); //通知領點
                        request.send();
                    }
                    break;

                // Sends the claim with parameter 65536; bonusPointCallback handles the reply and
                // always calls finishGuide.
                case R.id.step13:
                    showProgress(getString(R.string.public_loading));
                    ClearFlagAndGivePointRequest request = new ClearFlagAndGivePointRequest(bonusPointCallback);
                    request.setParameter(65536L); //通知領點
                    request.send();
                    break;

                // Skips straight to the final layer. The fourth and sixth icon listeners are
                // detached so earlier steps cannot be replayed.
                case R.id.ivEnterBtn:
                    binding.separator.setVisibility(View.GONE);
                    binding.secondLayout.setVisibility(View.GONE);
                    binding.fifthIcon.setVisibility(View.VISIBLE);
                    binding.fourthIcon.setOnClickListener(null);
                    binding.sixthIcon.setOnClickListener(null);
                    // Log - Skip
                    Map<String, String> parameter = new HashMap<>();
                    // Records the step that was skipped from before step is overwritten with 13;
                    // the timer is 0 because no video played.
                    parameter.put("Value", Integer.toString(step));
                    parameter.put("Timer", "0");
                    AnalyticsHelper.logEventWithParams(getClass().getName(), "NewUserGuide_Click_Skip", parameter);
                    step = 13;
                    break;

                // Chooses among three outcomes: a failed download shows a toast, a ready video
                // opens, and otherwise a loading dialog waits. In that last case the download
                // callbacks see step 3 and finish the job.
                case R.id.step2:
                    step = 3;
                    if (downloadFailed) {
                        Toast.makeText(TeachingActivity.this, getString(R.string.video_download_fail), Toast.LENGTH_SHORT).show();
                    } else if (videoReady) {
                        Intent intent = new Intent(TeachingActivity.this, TeachingVideoActivity.class);
                        startActivityForResult(intent, videoRequestCode);
                        binding.sixthIcon.setVisibility(View.GONE);
                    } else {
                        showProgress(getString(R.string.video_proloading));
                    }
                    break;
                default: //DO NOTHING
            }
        }
    };

    // 完成新手引導頁登入
    private final ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener bonusPointCallback = new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
        @Override
        public void onSuccess(FlagStatusApi.FlagResult result) {
            // Only result code 301 clears the local flag; for example a flag of 196608 drops to
            // 131072. Any other code skips the VIP chain and finishes directly.
            if (result.resultCode == 301) {
                // 移除事件
                ModelHelper.setLong(GlobalModel.ProfileKeys.webLoginEventFlag,
                        ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag) - 65536L);
                // Analytics
                if (ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 2) {
                    // Logs a tutorial-completion app event only when loginSource is 2.
                    AppEventsLogger logger = AppEventsLogger.newLogger(TeachingActivity.this);
                    logger.logEvent("fb_mobile_tutorial_completion");
                }
                // 是否為vip用戶
                if (isVip) {
                    // VIP users get a second claim with parameter 131072; finishGuide is then
                    // called from vipBonusCallback instead of here.
                    ClearFlagAndGivePointRequest request = new ClearFlagAndGivePointRequest(vipBonusCallback);
                    request.setParameter(131072L);
                    request.send();
                } else {
                    finishGuide();
                }
            } else {
                finishGuide();
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("get event bonus point response Error:\n" + errorMessage);
            // A failed claim is logged but does not block the user, who still moves on to the main
            // screen.
            finishGuide();
        }
    };

    // 領取vip點數
    private final ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener vipBonusCallback = new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
        @Override
        public void onSuccess(FlagStatusApi.FlagResult result) {
            // Subtracts 131072 from the flag only on result code 301; finishGuide runs whatever
            // the code.
            if (result.resultCode == 301) {
                // 移除 vip 事件旗標
                ModelHelper.setLong(GlobalModel.ProfileKeys.webLoginEventFlag,
                        ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag) - 131072L);
            }
            finishGuide();
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("get event bonus point response Error:\n" + errorMessage);
            finishGuide();
        }
    };

    /**
     * 取回TeachingVideoActivity的回傳結果
     *
     * @param requestCode Request code.
     * @param resultCode  Result code to be returned.
     * @param data        Data to be returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result from the video (finished or skipped) leads to the same final layer with
        // step 13, ready for the step13 tap.
        if (requestCode == videoRequestCode) {
            if (resultCode == RESULT_OK) {
                binding.thirdIcon.clearAnimation();
                binding.thirdIcon.setVisibility(View.GONE);
                binding.separator.setVisibility(View.GONE);
                binding.secondLayout.setVisibility(View.GONE);
                binding.fifthIcon.setVisibility(View.VISIBLE);
                binding.fourthIcon.setOnClickListener(null);
                binding.sixthIcon.setOnClickListener(null);
                step = 13;
            } else {
                binding.thirdIcon.clearAnimation();
                binding.thirdIcon.setVisibility(View.GONE);
                binding.separator.setVisibility(View.GONE);
                binding.secondLayout.setVisibility(View.GONE);
                binding.fifthIcon.setVisibility(View.VISIBLE);
                binding.fourthIcon.setOnClickListener(null);
                binding.sixthIcon.setOnClickListener(null);
                step = 13;
            }
        }
    }


    /**
     * Back is ignored so the guide can only be left through finishGuide.
     */
    @Override
    public void onBackPressed() {
        //DO NOTHING
    }

    @Override
    protected void onInitialize() {
        // Order matters: the binding is set before setupGuideViews, step is set to 1 after setup,
        // and the questionnaire click is simulated before prepareVideo reads step.
        super.onInitialize();
        // Layout Init
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_teaching, null, false);
        setContentView(binding.getRoot());

        AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Event_LoadingSuccess");
        AnalyticsHelper.logMessageEvent("開始教學", "NoviceTeaching_Start");

        trackScreenDelayed("guide_newuser_page", true);

        // VIP status is read once here; later profile changes do not affect this screen.
        isVip = ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile);

        ConnectivityObserver.registerObserver();    // 網路狀態觀察者
        XmppManager.getInstance().startXmppWorking();    // XMPP關聯

        setupGuideViews();
        step = 1;
        if (OneLink.INSTANCE.isKey("questionnaire")) {
            // Simulates a tap on thirdIcon so deep-link users go past the first prompt without
            // touching it.
            binding.thirdIcon.performClick();
        }
        // Started last, so if the file already exists at step 1 it only marks the video ready and
        // waits for the step2 tap.
        prepareVideo();
    }

    @Override
    protected void onReleaseResources() {
        //DO NOTHING
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }
}
