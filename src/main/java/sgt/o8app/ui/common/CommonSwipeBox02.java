/*
 * An activity shown as a prompt box with image buttons and an optional icon loaded from a URL, all
 * configured by intent extras. The button extras are drawable ids, not titles: an id read as -1
 * means absent and hides that button, while the cancel view is always shown. A tap on either
 * button, the cancel view or the background finishes the activity and returns the launch extras.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sgt.o8app.R;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.FullScreenHelper;
import app.util.ScaledHelper;

import sgt.o8app.main.AppConfig;
import sgt.o8app.main.ImageLoader;

/**
 * 公用提示窗
 */
public class CommonSwipeBox02 extends Activity {

    private TextView messageText;
    private ImageView iconView;

    // 按鈕
    private ImageButton cancelButton;
    private ImageButton firstButton;
    private ImageButton secondButton;

    private RelativeLayout backgroundLayout;


    // 按鈕監聽
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rapid taps rejected here leave the box open with no result.
            if (!CommonUtils.isRapidClick()) {
                Intent intent = new Intent();
                // Echoes the launching extras so the caller can tell which prompt answered;
                // getExtras is expected to be non-null here.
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
        cancelButton = (ImageButton) findViewById(R.id.cancel_view);
        firstButton = (ImageButton) findViewById(R.id.button1);
        secondButton = (ImageButton) findViewById(R.id.button2);
        messageText = (TextView) findViewById(R.id.message_text);
        iconView = (ImageView) findViewById(R.id.expert_icon);
        backgroundLayout.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        firstButton.setOnClickListener(buttonClickListener);
        secondButton.setOnClickListener(buttonClickListener);

        String expertIcon = getIntent().getStringExtra("icon_url");
        if (expertIcon != null && expertIcon.length() > 0) {
            // Stores the URL as the view tag before the load starts; nopic serves as both
            // placeholder arguments.
            iconView.setTag(expertIcon);
            ImageLoader.loadImageWithPlaceholder(expertIcon, iconView, AppConfig.ItemDimens.dimen1, AppConfig.ItemDimens.dimen2, AppConfig.ItemDimens.dimen5, 0, R.drawable.nopic, R.drawable.nopic, expertIcon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        String msg = getIntent().getStringExtra("text");
        if (msg != null && msg.length() > 0) {
            messageText.setText(msg);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Here first_btn is an int drawable id, and -1 means absent, which hides the button.
        int firstButtonIconId = getIntent().getIntExtra("first_btn", -1);
        if (firstButtonIconId != -1) {
            firstButton.setImageResource(firstButtonIconId);
        } else {
            firstButton.setVisibility(View.GONE);
        }

        int bgId = getIntent().getIntExtra("first_btn_bg", -1);
        if (bgId != -1) {
            firstButton.setBackgroundResource(bgId);
        }

        int secondButtonIconId = getIntent().getIntExtra("second_btn", -1);
        if (secondButtonIconId != -1) {
            secondButton.setImageResource(secondButtonIconId);
        } else {
            secondButton.setVisibility(View.GONE);
        }

        // bgId is reused for each background extra; every read overwrites it, and -1 keeps the
        // layout's background.
        bgId = getIntent().getIntExtra("second_btn_bg", -1);
        if (bgId != -1) {
            secondButton.setBackgroundResource(bgId);
        }

        // The cancel view is never hidden; only its background can be changed.
        bgId = getIntent().getIntExtra("cancel_btn_bg", -1);
        if (bgId != -1) {
            cancelButton.setBackgroundResource(bgId);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // On API 26, full screen is turned off before super.onCreate, per the logged message about
        // a crash when switching orientation in full screen.
        if (Build.VERSION.SDK_INT == 26 && FullScreenHelper.isFullScreen(this)) {
            FullScreenHelper.disableFullScreen(this);
            AppLogger.debug("api 26 全屏橫豎切換 crash");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_swipe_box_2);
        // The volume keys control media volume while this box is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Needs the layout set above for its view lookups.
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layouts set by id are inflated without a parent and scaled by the smaller screen scale.
        View view = View.inflate(this, layoutResID, null);
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());
        // The view tree and its params are scaled by the same minimum scale.
        ViewScaler.scaleLayoutParams(params, ScaledHelper.getMinScale());

        super.setContentView(view, params);
    }
}
