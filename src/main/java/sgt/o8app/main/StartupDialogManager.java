/*
 * Runs the post-startup dialogs as a chain of numbered steps: 1 is the VIP level notice, 2 the
 * special offer, 3 the bulletin, 5 the VIP point query and 999 the end. Each request callback or
 * dialog listener moves on by calling requestStep with the next number. requestStep records it as
 * pendingStep and dispatches it at once when the silent flag is set, so the steps run in order,
 * driven by network results and dismissals. Steps 2 and 3 rely on the tab host from setTabHost,
 * and step 3 casts the stored context to NewMainActivity.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.Intent;

import app.webapi.AdListParser;
import app.webapi.FlagApi;
import app.webapi.StatusParser;
import app.webapi.StoreApi;
import app.webapi.VipStatusApi;

import app.util.AppLogger;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ActionDialog;
import sgt.o8app.ui.common.CustomFragmentTabHost;
import sgt.o8app.ui.common.VipNoticeDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ClearFlagRequest;
import sgt.utils.website.request.FortuneMoneyRequest;
import sgt.utils.website.request.SpecialOfferRequest;
import sgt.utils.website.request.UpgradeVIPLevelRequest;

/**
 * 啟動對話框管理器
 * 負責管理應用程式啟動後的各種對話框顯示邏輯，包括：
 * - VIP 等級公告彈窗
 * - 特殊優惠彈窗
 * - 公告顯示
 * - VIP 點數查詢
 */

public class StartupDialogManager {

    // ==================== 成員變數 ====================

    // Context 的弱參考，避免記憶體洩漏
    private WeakReference<Context> contextRef = null;

    /**
     * Must be set before the offer callback or step 3 runs, because both read its current tab
     * without a null check.
     */
    private CustomFragmentTabHost tabHost = null;

    // 公告項目列表
    private List<AdListParser.AdItem> pendingEntries = new ArrayList<>();

    // 特殊優惠開關狀態（預設開啟）
    private boolean offerEnabled = true;

    // 待執行的步驟
    private int pendingStep = 0;

    // 下一步驟標記
    public String nextStep = "NextStep";

    // 啟動流程是否仍在進行
    private boolean active = true;

    /**
     * Given to the flag-clearing request so that its result is ignored in both outcomes.
     */
    private ClearFlagRequest.ClearFlagListener silentCallback = new ClearFlagRequest.ClearFlagListener() {
        @Override
        public void onError(String message) {

        }

        @Override
        public void onSuccess(FlagApi.FlagResult result) {

        }
    };

    // ==================== 回調監聽器 ====================
    /**
     * VIP 等級更新回調
     */
    private UpgradeVIPLevelRequest.UpgradeVIPLevelListener vipLevelCallback = new UpgradeVIPLevelRequest.UpgradeVIPLevelListener() {
        // A failed VIP level query skips the notice and carries on with step 2.
        @Override
        public void onError(String message) {
            AppLogger.info("receive get upgrade vip level response Error:\n" + message);

            // 跳轉到一步驟，繼續啟動流程
            requestStep(2, true, true);
        }

        // Only result code 1 with isShow equal to 1 shows the notice. Every path below ends in one
        // request for step 2, either directly or when the dialog is dismissed.
        @Override
        public void onSuccess(int resultCode, String resultMessage, StatusParser.StatusResult result) {
            // 只有在成功且需要顯示時才處理
            if(resultCode == 1 && result.isShow == 1) {
                /// 清除VIP公告旗標
                ClearFlagRequest request = new ClearFlagRequest(silentCallback);
                // The flag is cleared before the dialog is shown, so it is cleared even if showing
                // later fails.
                request.setParameter(result.flag);
                request.send();

                // 顯示 VIP 公告彈窗
                Context context = contextRef.get();
                // The context is held weakly; if the activity is gone, the notice is skipped and
                // the chain still advances.
                if(context == null) {
                    requestStep(2, true, true);
                    return;
                }
                VipNoticeDialog dialog = new VipNoticeDialog(context);
                dialog.setVipLevel(result.cardType);

                // 設定取消監聽器
                dialog.setListener(new VipNoticeDialog.CancelListener() {
                    @Override
                    public void onDismiss() {
                        // When the dialog shows normally, dismissing it is what advances the
                        // chain.
                        requestStep(2, true, true);
                    }
                });

                try {
                    dialog.show();

                } catch (Exception ignored) {
                    // If show throws, the dismiss listener does not run, so step 2 is requested
                    // here instead.
                    requestStep(2, true, true);
                }

            } else {
                // 不需顯示，直接跳到下一步
                requestStep(2, true, true);
            }
        }
    };

    /**
     * 特殊優惠回調
     */
    private SpecialOfferRequest.SpecialOfferListener specialOfferCallback = new SpecialOfferRequest.SpecialOfferListener() {
        // A failed offer request skips to step 3.
        @Override
        public void onError(String message) {
            AppLogger.warn("get special offer response Error:\n" + message);

            // 跳過此步驟，繼續下一步
            requestStep(3, true, true);
        }

        @Override
        public void onSuccess(StoreApi.StoreResult result) {
            // Code 2 means an offer to show, 99 an API error and 0 no offer; the last two move
            // straight to step 3.
            switch(result.resultCode) {
                // 有特殊優惠可顯示
                case 2:

                    // 確保在遊戲分頁且 Activity 仍存活
                    if( (tabHost.getCurrentTab() != NewMainActivity.Tab.GAME.ordinal()) ||
                            (contextRef == null) ||
                            (contextRef.get() == null) ) {
                        // The offer is shown only on the game tab with a live activity; otherwise
                        // the chain moves on without it.
                        requestStep(3, true, true);
                        return;
                    }

                    // 建立並顯示動作對話框
                    final ActionDialog dialog = new ActionDialog(contextRef.get());
                    // 載入廣告圖片
                    dialog.loadImage(result.adPictureUrl);
                    // 設定初始狀態圖示
                    dialog.setStatusIcon(true);
                    dialog.setListener(new ActionDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // 關閉公告回調

                            // 如果不是「每日顯示」模式，記錄時間戳
                            if(!offerEnabled) {
                                // With daily display switched off, the current website time stamp
                                // is saved as the last notify time, so step 2 skips the offer for
                                // the rest of that calendar day.
                                long timestamp = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                                ModelHelper.setLong(GlobalModel.CacheKeys.bonusOffersNotifyTime, timestamp);
                            }

                            // 記錄 Analytics 事件
                            AnalyticsHelper.logMessageEvent("關閉公告", "BonusOffer");

                            // 請求下一步驟
                            requestStep(3, true, true);
                        }

                        @Override
                        public void onContentClick() {
                            // 內容點擊回調：切換「每日顯示」開關
                            offerEnabled = !offerEnabled;
                            // Each content tap flips the daily-display choice and updates the icon
                            // to match; offerEnabled starts out true.
                            dialog.setStatusIcon(offerEnabled);
                        }

                        // Records step 3 as pending without running it, because the user is sent
                        // to the bank tab; getPendingStep lets other code resume from there.
                        @Override
                        public void onClose() {
                            // 點擊圖片回調

                            // 如果不是「每日顯示」模式，記錄時間戳
                            if(!offerEnabled) {
                                // Uses the same same-day suppression as onConfirm, plus an
                                // analytics event for the do-not-show-today choice.
                                long timestamp = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                                ModelHelper.setLong(GlobalModel.CacheKeys.bonusOffersNotifyTime, timestamp);

                                AnalyticsHelper.logMessageEvent("今日不顯示", "BonusOffer");
                            }

                            // 記錄點擊圖片事件
                            AnalyticsHelper.logMessageEvent("點擊圖片", "BonusOffer");

                            // 請求下一步驟
                            requestStep(3, false, true);

                            // 切換到銀行分頁
                            tabHost.setCurrentTab(NewMainActivity.Tab.BANK.ordinal());
                        }
                    });

                    // 顯示對話框
                    try {
                        dialog.show();

                    } catch (Exception ignored) {
                        // A dialog that fails to show is reported, and the chain then moves on as
                        // if it had been dismissed.
                        AppLogger.errorAndSend("BulletinManager", "Dialog error:\n" + ignored.toString());

                        requestStep(3, true, true);
                    }

                    break;
                case 99:
                    // API 錯誤
                    AppLogger.warn("get special offer response Error:\n" + result.resultMsg);

                    // 跳過此步驟，繼續下一步
                    requestStep(3, true, true);

                    break;
                // 無特殊優惠，進入下一步
                case 0:

                    // 跳過此步驟，繼續下一步
                    requestStep(3, true, true);

                    break;
            }
        }
    };

    /**
     * VIP 點數查詢回調（步驟 5）
     */
    private FortuneMoneyRequest.FortuneMoneyListener vipPointCallback = new FortuneMoneyRequest.FortuneMoneyListener() {
        // Only result code 1 with show equal to 1 broadcasts the VIP name and point value; either
        // way the chain ends with step 999.
        @Override
        public void onSuccess(int resultCode, String resultMessage, VipStatusApi.VipStatusResult result) {
            // 檢查是否為有效回應
            if(resultCode == 1 && result.show == 1) {
                // 發送廣播，更新 VIP 等級和點數資訊
                Intent intent = new Intent(AppConfig.BroadcastActions.fortuneMoney);
                intent.putExtra("vip", result.vipLevelName);
                intent.putExtra("point", result.vipValue);

                // The broadcast is dropped if the activity has been collected.
                Context context = contextRef.get();
                if(context != null) {
                    context.sendBroadcast(intent);
                }
            }

            // 啟動流程完成
            requestStep(999, true, true);
        }

        // A failed point query also ends the chain.
        @Override
        public void onError(String message) {
            // 查詢失敗，直接結束流程
            requestStep(999, true, true);
        }
    };

    // ==================== 建構函式 ====================

    private StartupDialogManager(Context context) {
        // Only a weak reference is kept, so a finished activity can be collected; callbacks read
        // it again before use.
        contextRef = new WeakReference<>(context);
    }

    // ==================== 公開方法 ====================
    /**
     * 分發請求步驟
     * 根據步驟編號執行相應的處理邏輯
     *
     * @param requestStep 請求步驟編號
     * @param isSilent 目前未使用
     */
    public void dispatchStep(int requestStep, boolean isSilent) {
        // Step numbers with no case below, such as 4, do nothing.
        switch(requestStep) {
            // 步驟 1：VIP 等級公告
            case 1:
                // 發送請求，查詢 VIP 等級更新
                new UpgradeVIPLevelRequest(vipLevelCallback).send();

                break;


            // 步驟 2：特殊優惠
            case 2:
                // 取得當前時間戳
                long timestamp = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                // 取得上次通知時間
                long notifyTimestamp = ModelHelper.getLong(GlobalModel.CacheKeys.bonusOffersNotifyTime);

                // 定義日期格式化物件
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                // 比較兩個時間戳是否為同一天
                if(dateFormat.format(new Date(timestamp)).equals(dateFormat.format(new Date(notifyTimestamp)))) {
                    // 同一天已經顯示過，跳過此步驟
                    requestStep(3, true, true);
                }
                else{
                    // 發送請求，取得特殊優惠資訊
                    // 此請求會在成功回調中判斷是否需要顯示對話框
                    SpecialOfferRequest request = new SpecialOfferRequest(specialOfferCallback);
                    // Reached when the saved notify time falls on a different calendar day from
                    // the website time stamp, both formatted as yyyy-MM-dd in the default time
                    // zone. For example, a notify time from yesterday and a time stamp from today
                    // differ, so the offer is requested. Both values are read as epoch
                    // milliseconds, and the time stamp string must parse as a long.
                    request.setParameter(2);
                    request.send();
                }

                break;

            // 步驟 3：公告顯示
            case 3:
                // Away from the game tab, step 3 returns without advancing, leaving pendingStep at
                // 3 so it can be dispatched later.
                if(tabHost.getCurrentTab() != NewMainActivity.Tab.GAME.ordinal()) {
                    return;
                }

                // 檢查配置：是否顯示新應用程式彈窗
                if(ConfigFacade.getBoolean("is_show_new_app_dialog", true)) {
                    // 檢查配置：新手是否不顯示應用程式公告
                    if(ConfigFacade.getBoolean("newbieNotShowAppBulletin", true)) {
                        // 檢查是否為新注册用户
                        boolean isNewUser = ModelHelper.getBoolean(GlobalModel.CacheKeys.isNeedDialogShow);

                        // 如果是新用户且應該隐藏公告
                        if(isNewUser) {
                            // 直接跳到步驟 5
                            requestStep(5, true, true);
                            // 標記為已顯示過
                            ModelHelper.setBoolean(GlobalModel.CacheKeys.isNeedDialogShow, false);
                            // 更新儲值圖標時間戳
                            ModelHelper.setLong(GlobalModel.CacheKeys.opIconChargeTime, System.currentTimeMillis());
                            // A new user whose notice flag is set skips the bulletin once: step 5
                            // is requested first, then the flag is cleared and the charge icon
                            // time is set to now.
                            return;
                        }
                    }

                    // 調用 Activity 的公告顯示方法
                    if(contextRef.get() != null) {
                        ((NewMainActivity)contextRef.get()).showBulletin();
                    }
                }
                else {
                    // 不顯示彈窗，直接跳到步驟 5
                    requestStep(5, true, true);
                }

                // When the bulletin is shown, this method requests no further step itself.
                break;


            // 步驟 5：VIP 點數查詢
            case 5:
                // Guarded by active, so the point query is not sent after step 999 has ended the
                // chain.
                if(active) {
                    // 發送請求，查詢用戶 VIP 點數
                    new FortuneMoneyRequest(vipPointCallback).send();
                }

                break;


            // 步驟 999：流程結束
            case 999:
                // Ending is one-way; nothing in this class sets active back to true.
                if(active) {
                    // 標記流程已結束
                    active = false;
                }

                break;
        }
    }

    // ==================== 內部輔助方法 ====================
    /**
     * 請求執行指定步驟
     *
     * @param step 步驟編號
     */
    public void requestStep(int step, boolean isSilent, boolean isPending) {
        // With isPending false the stored step is kept, so the call dispatches only when isSilent
        // is true and an earlier step is pending, and then it runs the given step.
        if(isPending) {
            // 記錄待執行的步驟
            pendingStep = step;
        }

        // For example, requestStep(2, true, true) stores 2 and dispatches step 2 at once, while
        // requestStep(3, false, true) only stores 3. Nothing runs while pendingStep is still 0.
        if(isSilent && pendingStep > 0) {
            // 執行待處理的步驟
            dispatchStep(isPending ? pendingStep : step, isPending);
        }
    }

    /**
     * The only way to build a manager. Each call gives a fresh instance with pendingStep at 0 and
     * the flow active.
     */
    public static StartupDialogManager create(Context context) {
        return new StartupDialogManager(context);
    }

    /**
     * 取得待執行的步驟編號
     *
     * @return 待執行的步驟編號
     */
    public int getPendingStep() {
        // Shows which step was last recorded, such as 3 after the user left the offer for the bank
        // tab.
        return pendingStep;
    }

    public void setTabHost(CustomFragmentTabHost tabHost) {
        this.tabHost = tabHost;
    }
}
