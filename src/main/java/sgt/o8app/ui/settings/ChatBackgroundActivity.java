/*
 * Lets the user choose the chat background: reset it to the default, or pick an image by starting
 * CaptureActivity for a camera shot or an album pick. The choice is saved through ModelHelper as
 * chatBackgroundPath, together with a chatBackgroundChange flag set to true. onInitData builds the
 * target file name from the member id before any capture can start, and onActivityResult reads
 * back the returned path.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.SettingsPageActivity;
import app.util.AppLogger;
import app.util.CommonUtils;

import sgt.o8app.R;
import sgt.o8app.ui.common.CaptureActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ChatBackgroundActivity extends SettingsPageActivity {
    private RelativeLayout confirmButton, cameraLayout, albumLayout;
    /**
     * Only a prefix; onInitData appends the member id and ".jpg", giving for example
     * "ChatBg_42.jpg" for member 42.
     */
    private String imageFileName = "ChatBg_";
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignores taps that come too quickly after a previous one, so a double tap cannot
            // start two capture screens or finish twice.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            int i = view.getId();
            if (i == R.id.button_action) {
                finish();
                overridePendingTransition(0, 0);
            } else if (i == R.id.btn_background_default) {
                Toast.makeText(ChatBackgroundActivity.this, getString(R.string.all_set_up), Toast.LENGTH_SHORT).show();
                // A reset is recorded as an empty stored path, with the same change flag that a
                // picked image sets.
                ModelHelper.setString(GlobalModel.CacheKeys.chatBackgroundPath, "");
                ModelHelper.setBoolean(GlobalModel.CacheKeys.chatBackgroundChange, true);
                finish();
                overridePendingTransition(0, 0);

            } else if (i == R.id.ll_background_takephoto) {
                launchCapture(2);

            } else if (i == R.id.ll_background_selphoto) {
                launchCapture(1);
            }
        }
    };

    private void initLayout() {
        confirmButton = (RelativeLayout) this.findViewById(R.id.btn_background_default);
        cameraLayout = (RelativeLayout) this.findViewById(R.id.ll_background_takephoto);
        albumLayout = (RelativeLayout) this.findViewById(R.id.ll_background_selphoto);
        confirmButton.setOnClickListener(clickListener);
        cameraLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
    }

    private void initTitleBar() {
        showTitle(R.string.chat_set_background);
        setActionListener(clickListener);
    }

    private void launchCapture(int script) {
        Intent intent = new Intent(ChatBackgroundActivity.this, CaptureActivity.class);
        // Request code 0 is the one onActivityResult checks; width and height come from dimension
        // resources and are truncated to whole pixels by the int cast.
        intent.putExtra("type", script); // 2:拍照 1:相册
        intent.putExtra("width", (int) getResources().getDimension(R.dimen.cam_width));
        intent.putExtra("height", (int) getResources().getDimension(R.dimen.cam_height));
        intent.putExtra("fileName", imageFileName);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isFinishing())
            return;
        // Only a successful result for request 0 is handled. The path is stored only when it is
        // non-empty, yet the confirmation toast appears for any successful result.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String filepath = data.getStringExtra("file_path");
            if (filepath != null && filepath.length() > 0) {
                AppLogger.debug("filepath", filepath);
                ModelHelper.setString(GlobalModel.CacheKeys.chatBackgroundPath, filepath);
                ModelHelper.setBoolean(GlobalModel.CacheKeys.chatBackgroundChange, true);
            }
            Toast.makeText(ChatBackgroundActivity.this, getString(R.string.all_set_up), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats title and layout setup after a configuration change, so the views are looked up
        // again and the click listeners reattached.
        initTitleBar();
        initLayout();
    }

    @Override
    protected void onInitData() {
        imageFileName += ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + ".jpg";
        initTitleBar();
        initLayout();
    }

    @Override
    protected void onResumed() {
        showMessageNow("main_im_setting_background_page");
    }

    @Override
    protected String getActivityName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_set_background;
    }
}
