/*
 * Plays the tutorial video that TeachingActivity stored in the app storage directory, and reports
 * back how it ended. A full play finishes with RESULT_OK and a skip finishes with RESULT_CANCELED,
 * so the caller can continue. The pause, resume and lifecycle methods share playbackPosition: each
 * pause saves the position in milliseconds, and each restart seeks back to it.
 */
package sgt.o8app.ui.teach;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;
import java.util.Map;

import storage.StorageHelper;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.common.CustomButton;

/**
 * 首次登入引導影片撥放頁
 * Play Video : NoviceTeachingVideo.mp4 on video_view_layout.xml
 */
public class TeachingVideoActivity extends BaseActivity {

    private VideoView videoView = null;
    private CustomButton pauseButton = null;
    private ConstraintLayout controlsLayout = null;
    private ImageView skipButton = null;
    private ImageView resumeButton = null;
    private View overlayView = null;

    /**
     * Last saved position in milliseconds; it is updated only on a user pause or when the activity
     * pauses, and skipVideo logs it.
     */
    private int playbackPosition = 0;

    /**
     * Binds the views, hooks up the controls and starts playing at once; it runs from
     * onInitialize.
     */
    private void initViews() {
        videoView = findViewById(R.id.videoView);
        pauseButton = findViewById(R.id.pauseButton);
        overlayView = findViewById(R.id.maskView);
        controlsLayout = findViewById(R.id.controlsLayout);
        skipButton = findViewById(R.id.skipButton);
        resumeButton = findViewById(R.id.resumeButton);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_tip_anim);
        pauseButton.startAnimation(animation);

        pauseButton.setOnClickListener(view -> pauseVideo(view));
        skipButton.setOnClickListener(skip -> skipVideo(skip));
        // The resume handler gets the same animation object so it can restart the pulse on
        // pauseButton.
        resumeButton.setOnClickListener(resume -> resumeVideo(animation, resume));

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The media controller is attached but hidden, leaving the custom pause, resume and skip
        // buttons as the only controls.
        mediaController.setVisibility(View.GONE);

        // Builds the same path that TeachingActivity downloads to, so the two must stay in step.
        String fileName = StorageHelper.resolvePath(StorageHelper.resolveStorageDir(this)) + "/NoviceTeachingVideo.mp4";
        videoView.setVideoURI(Uri.parse("file://" + fileName));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting the result before finish() lets TeachingActivity receive RESULT_OK and
                // move on to the final step.
                setResult(RESULT_OK);
                finish();
                // Log 影片觀看完畢
                AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Click_Step4");
            }
        });

        videoView.requestFocus();
        videoView.start();

        // Log - Step3
        AnalyticsHelper.logEvent(getPageName(), "NewUserGuide_Click_Step3");
    }

    // 暫停
    private void pauseVideo(View view) {
        pauseButton.clearAnimation();
        pauseButton.setVisibility(View.GONE);
        overlayView.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
        // Saves the position before pausing so resumeVideo can seek back to it.
        playbackPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    // 跳過影片
    private void skipVideo(View view) {
        setResult(RESULT_CANCELED);
        finish();
        // Log 影片中途離開
        Map<String, String> parameter = new HashMap<>();
        parameter.put("Value", "3");
        // The timer is whole seconds from the last saved position; for example 45300 ms is logged
        // as "45". The event is filed under TeachingActivity's name, with step value 3.
        parameter.put("Timer", Integer.toString(playbackPosition / 1000));
        AnalyticsHelper.logEventWithParams(TeachingActivity.class.getName(), "NewUserGuide_Click_Skip", parameter);
    }

    // 恢復播放
    private void resumeVideo(Animation animation, View view) {
        overlayView.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.startAnimation(animation);
        // Seeks to the saved position before start so playback continues where the user paused.
        videoView.seekTo(playbackPosition);
        videoView.start();
    }

    @Override
    protected void onPaused() {
        // Saves the position when the activity pauses, for example when the app goes to the
        // background, so onResumed can continue from the same spot.
        playbackPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResumed() {
        // 判斷是否沒點暫停，才要start影片
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            videoView.seekTo(playbackPosition);
            videoView.start();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.video_view_layout;
    }

    /**
     * Back is ignored; the video can only end by finishing or by the skip button.
     */
    @Override
    public void onBackPressed() {
        //DO NOTHING
    }

    @Override
    protected void onInitialize() {
        initViews();
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }
}
