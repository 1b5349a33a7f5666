/*
 * Shows a notice whose text includes a value chosen by the profile's isAuthMobile flag, and at the
 * same time sends a claim request with parameter 32768. When the reply is result code 301, or when
 * the request fails, the screen closes itself after 3 seconds through a Handler. On result code
 * 301 it also subtracts 32768 from the local webLoginEventFlag.
 */
package sgt.o8app.ui.teach;

import android.os.Handler;
import android.widget.TextView;

import app.util.AppLogger;
import app.webapi.FlagStatusApi;

import sgt.o8app.R;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.ui.BaseActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ClearFlagAndGivePointRequest;

/**
 * 閱覽提升通知頁
 */
public class VipLevelChangeDialog extends BaseActivity {

    /**
     * Created with the activity on the main thread, so the delayed finish() calls run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private TextView levelText = null;

    private void updateLevelText() {
        levelText = findViewById(R.id.level_content_text);
        // isAuthMobile chooses between SettingInfo.getRetryCount() and getBufferSize() as the
        // format argument for the same string.
        if (ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile)) {
            levelText.setText(getString(R.string.teach_level_content_text, SettingInfo.getRetryCount()));
        } else {
            levelText.setText(getString(R.string.teach_level_content_text, SettingInfo.getBufferSize()));
        }
    }

    @Override
    protected void onInitialize() {
        updateLevelText();

        // The request goes out on start, after the text is set, so the notice is visible while the
        // claim is pending.
        ClearFlagAndGivePointRequest request = new ClearFlagAndGivePointRequest(pointsCallback);
        request.setParameter(32768L);
        request.send();
    }

    private ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener pointsCallback = new ClearFlagAndGivePointRequest.ClearFlagAndGivePointListener() {
        @Override
        public void onSuccess(FlagStatusApi.FlagResult result) {
            if (result.resultCode == 301) {
                // 移除事件
                ModelHelper.setLong(GlobalModel.ProfileKeys.webLoginEventFlag,
                        ModelHelper.getLong(GlobalModel.ProfileKeys.webLoginEventFlag) - 32768L);
                // Keeps the notice on screen for 3000 ms before closing, so the user can read it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000); // 延遲時間（3 秒）
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("get event bonus point response Error:\n" + errorMessage);
            // 錯誤處理：延遲關閉窗口
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000); // 延遲時間（3 秒）
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.vip_level_change_dilog;
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }
}
