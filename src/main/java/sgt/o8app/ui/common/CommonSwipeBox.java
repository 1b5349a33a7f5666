/*
 * An activity shown as a prompt box and configured entirely by intent extras: message text, titles
 * for two buttons, and optional background and text-color resource ids for those buttons and the
 * cancel button. A missing or empty message or title hides the matching view. A tap on either
 * button, the cancel view or the background finishes the activity and returns the original extras.
 * The two buttons return RESULT_OK with onButtonClick set to 1 or 2; cancel and background return
 * RESULT_CANCELED.
 */
package sgt.o8app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.FullScreenHelper;
import app.util.ScaledHelper;

/**
 * 公用提示窗
 */
public class CommonSwipeBox extends Activity {

    private TextView messageText;

    // 按鈕
    private CustomButton cancelButton;
    private CustomButton firstButton;
    private CustomButton secondButton;

    private RelativeLayout backgroundLayout;


    // 按鈕監聽
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps rejected by the rapid-click check are dropped entirely, so the box stays open
            // and no result is set.
            if (!CommonUtils.isRapidClick()) {
                Intent intent = new Intent();
                // Copying the launching extras back lets the caller tell which prompt answered;
                // the launching intent is expected to carry extras here.
                intent.putExtras(getIntent().getExtras());
                int id = v.getId();
                if (id == R.id.button1) {
                    intent.putExtra("onButtonClick", 1);
                    setResult(Activity.RESULT_OK, intent);
                } else if (id == R.id.button2) {
                    intent.putExtra("onButtonClick", 2);
                    setResult(Activity.RESULT_OK, intent);
                } else if (id == R.id.cancel_view) {
                    setResult(Activity.RESULT_CANCELED, intent);
                } else if (id == R.id.background_layout) {
                    setResult(Activity.RESULT_CANCELED, intent);
                }
                finish();
            }
        }
    };

    /**
     * 初始化介面上的 Widget
     */
    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        cancelButton = (CustomButton) findViewById(R.id.cancel_view);
        firstButton = (CustomButton) findViewById(R.id.button1);
        secondButton = (CustomButton) findViewById(R.id.button2);
        messageText = (TextView) findViewById(R.id.message_text);
        backgroundLayout.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        firstButton.setOnClickListener(buttonClickListener);
        secondButton.setOnClickListener(buttonClickListener);

        // The cancel label is fixed and cannot be set by an extra.
        cancelButton.setText(R.string.button_cancel);

        // message
        String msg = getIntent().getStringExtra("text");
        if (msg != null && msg.length() > 0) {
            messageText.setText(msg);
        } else {
            messageText.setVisibility(View.GONE);
        }

        String firstButtonTitle = getIntent().getStringExtra("first_btn");
        if (firstButtonTitle != null && firstButtonTitle.length() > 0) {
            firstButton.setText(firstButtonTitle);
        } else {
            firstButton.setVisibility(View.GONE);
        }

        // A value of -1 means the extra was absent, and the layout's background is kept.
        int firstBg = getIntent().getIntExtra("first_btn_bg", -1);
        if (firstBg != -1) {
            firstButton.setBackgroundResource(firstBg);
        }

        // The extra holds a color resource id, not a color value; it is resolved here and defaults
        // to popup_tv.
        int firstButtonColor = getIntent().getIntExtra("first_btn_color", R.color.popup_tv);
        int firstConfirmColor = getResources().getColor(firstButtonColor);
        firstButton.setTextColor(firstConfirmColor);


        String secondButtonTitle = getIntent().getStringExtra("second_btn");
        if (secondButtonTitle != null && secondButtonTitle.length() > 0) {
            secondButton.setText(secondButtonTitle);
        } else {
            secondButton.setVisibility(View.GONE);
        }

        int secondBg = getIntent().getIntExtra("second_btn_bg", -1);
        if (secondBg != -1) {
            secondButton.setBackgroundResource(secondBg);
        }

        int secondButtonColor = getIntent().getIntExtra("second_btn_color", R.color.popup_tv);
        int secondConfirmColor = getResources().getColor(secondButtonColor);
        secondButton.setTextColor(secondConfirmColor);

        int cancelBg = getIntent().getIntExtra("cancel_btn_bg", -1);
        if (cancelBg != -1) {
            cancelButton.setBackgroundResource(cancelBg);
        }

        int cancelButtonColor = getIntent().getIntExtra("cancel_btn_color", R.color.popup_tv);
        int cancelConfirmColor = getResources().getColor(cancelButtonColor);
        cancelButton.setTextColor(cancelConfirmColor);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // On API 26, a full-screen activity is taken out of full screen before super.onCreate, per
        // the logged message about a crash when switching orientation in full screen.
        if (Build.VERSION.SDK_INT == 26 && FullScreenHelper.isFullScreen(this)) {
            FullScreenHelper.disableFullScreen(this);
            AppLogger.debug("api 26 全屏橫豎切換 crash");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_swipe_box);
        // The hardware volume keys adjust media volume while this box is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must follow setContentView, since initViews looks up views in the inflated layout.
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates the layout with no parent and scales it by the smaller screen scale; the
        // single-argument setContentView it then calls is not overridden here.
        View view = View.inflate(this, layoutResID, null);
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        // The layout params are scaled too, so size and position use the same minimum scale.
        ViewScaler.scaleLayoutParams(params, ScaledHelper.getMinScale());

        super.setContentView(view, params);
    }
}
