/*
 * Loads a game in three chained steps: initialization reads the launch extras, shows progress and
 * requests an encryption key; the key response requests group and server data; that callback posts
 * a GameLaunchTask to the main thread. The task waits until no earlier GameActivity remains,
 * builds a JSON config, loads the game's native library from a path chosen by ABI, then starts
 * GameActivity and sets up GameMenuFragment. Each step reads the fields filled at initialization,
 * and encryptionKey is stored before the later steps read it. A failure either shows the error
 * dialog directly or sets errorMessage and posts showErrorRunnable 1.5 seconds later.
 */
package sgt.o8app.ui.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.pelvitix.laozi.MyApp;

import java.io.File;

import org.json.JSONObject;

import app.util.AppLogger;
import app.util.DeviceInfo;
import sgt.communication.socket.AuthKeyAndIPManager;
import sgt.communication.socket.GamePortDefenseManager;
import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameEventTracker;
import sgt.o8app.main.CrashDumpUploader;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.loader.GameLoader;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EncryptionKeyRequest;
import sgt.utils.website.request.GetGroupRequest;
import sgt.utils.website.updator.ModuleManager;

public class LoadingActivity extends BaseActivity {
    /**
     * Static and bound to the main looper, so callbacks can post the launch task and delayed error
     * handling onto the main thread whatever thread they are called on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The -1 and other defaults here match the defaults used in onInitialize when an intent extra
     * is absent.
     */
    private int gameId = -1;
    private int groupId = -1;
    private int userIndex = -1;
    private int joinType = GameActivity.JoinType.NORMAL.ordinal();
    private int seatNumber = -1;

    /**
     * Stays empty until the key response arrives; startGame passes it to
     * GameMenuFragment.initGame. An empty errorMessage makes showErrorRunnable finish the activity
     * with no dialog.
     */
    private String encryptionKey = "";
    private String errorMessage = "";

    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Sent in the config as PageIndex; the value 8 also makes the error dialog's button return to
     * NewMainActivity.
     */
    private int pageIndex = 3;

    /**
     * First step of the chain: success moves on to the group request and failure ends in the error
     * path.
     */
    private EncryptionKeyRequest.EncryptionKeyListener encryptionKeyCallback = new EncryptionKeyRequest.EncryptionKeyListener() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug(String.format("get game [%d, %d] encryption key received", gameId, groupId));
            // Stored before the group request is sent, so the key is already set when the launch
            // task later hands it to initGame.
            encryptionKey = response;
            // Resets the auth manager to "-1" values before group data for this game is fetched.
            AuthKeyAndIPManager.setData("-1", "-1", "-1");
            GetGroupRequest request = new GetGroupRequest(groupCallback);
            // Uses the same normalized game id and group as the key request, so both requests
            // target the same module.
            request.setParameter(GameIconMapping.normalizeGameId(gameId), groupId);
            request.send();
        }

        @Override
        public void onError(String response) {
            AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " receive game encryption key Error:\n" + response);
            errorMessage = getString(R.string.loading_failed_error_text);
            // The 1500 ms delay keeps the progress indicator up briefly before showErrorRunnable
            // replaces it with the dialog.
            mainHandler.postDelayed(showErrorRunnable, 1500);
        }
    };
    /**
     * Second step: turns group data into a GameLaunchTask or into the error path.
     */
    private GetGroupRequest.Callback groupCallback = new GetGroupRequest.Callback() {
        @Override
        public void onGroupData(
                String memberToken,
                int memberLevel,
                String gameServerAddress,
                String gameToken,
                String gameRoomName,
                int gamePort
        ) {
            // The real game port is registered only when the cached defense flag is true;
            // otherwise the manager is given "-1".
            if (ModelHelper.getBoolean(GlobalModel.CacheKeys.gmIsUsedF5Defense))
                GamePortDefenseManager.setPort(String.valueOf(gamePort));
            else GamePortDefenseManager.setPort(String.valueOf(-1));

            GameLaunchTask task = new GameLaunchTask(memberToken, memberLevel, gameServerAddress, gameToken, gameRoomName, gamePort);
            // Posted instead of run in place because the task starts activities and shows dialogs,
            // which belong on the main thread.
            mainHandler.post(task);
        }

        @Override
        public void onError5(String message) {
            AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " receive get group info Error:\n" + message);
            errorMessage = getString(R.string.loading_failed_error_text5);
            // Same delayed error path as the key failure, but with a different message string.
            mainHandler.postDelayed(showErrorRunnable, 1500);
        }

        @Override
        public void onRawResponse(String response) {}
    };

    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();
            // With CLEAR_TOP and SINGLE_TOP, an existing NewMainActivity in the task receives the
            // intent and the activities above it are finished, instead of a new copy being
            // created.
            if (pageIndex == 8) {
                Intent intent = new Intent(LoadingActivity.this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            // Runs for every pageIndex, so closing the dialog always ends this activity.
            LoadingActivity.this.finish();
        }
    };

    public void showErrorDialog(String dialogMessage) {
        // Returns without a dialog when the activity is already finishing.
        if (isFinishing()) {
           return;
        }

        CommonDialog dialog = createCommonDialog(LoadingActivity.this, CommonDialog.Style.SINGLE);
        dialog.setTitleHtml(dialogMessage);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        // The button uses a drawable and a second resource given as a raw id.
        dialog.setSingleButtonStyle(R.drawable.btn_green, 2131231057);
        dialog.setButtonListener(dialogListener);
        dialog.show();
    }

    /**
     * Shared end point for the delayed failure paths, each of which sets errorMessage before
     * posting this.
     */
    private Runnable showErrorRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            // An empty message ends the activity quietly; any other text is shown in the dialog,
            // whose button then finishes it.
            if(errorMessage.isEmpty()) {
                LoadingActivity.this.finish();
            } else {
                showErrorDialog(errorMessage);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.debug("LoadingActivity", "LoadingActivity.onConfigurationChanged @" + toString());
        super.onConfigurationChanged(newConfig);

        // Only logs the new orientation; the base class handles the change itself.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                AppLogger.debug("screen landscape");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                AppLogger.debug("screen portrait");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.warn("LoadingActivity", "LoadingActivity is running. @" + toString());
        // Replaces the stored intent, so later getIntent calls return the new extras. Fields
        // already read in onInitialize are not refreshed, but the extras startGame reads through
        // getIntent, such as big_blinds and fee, are.
        setIntent(intent);
    }

    @Override
    protected void onInitialize() {
        AppLogger.debug("LoadingActivity", getPackageName() + "/LoadingActivity.doCreate" + "@" + toString());
        // Progress stays visible until the launch task runs or showErrorRunnable dismisses it.
        showProgress(getString(R.string.loading_game));

        gameId = getIntent().getIntExtra("game_id", -1);
        groupId = getIntent().getIntExtra("group_id", -1);
        userIndex = getIntent().getIntExtra("user_index", -1);
        joinType = getIntent().getIntExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
        seatNumber = getIntent().getIntExtra("seat_number", -1);
        screenOrientation = getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pageIndex = getIntent().getIntExtra("page_index", 3);

        // The orientation from the extras is applied before the network chain starts.
        setRequestedOrientation(screenOrientation);

        // Starts the chain; everything after this call depends on the callbacks above.
        EncryptionKeyRequest request = new EncryptionKeyRequest(encryptionKeyCallback);
        request.setParameter(GameIconMapping.normalizeGameId(gameId), groupId);
        request.send();

        // Logs one analytics event or none: memberKind 4 logs a guest game; otherwise loginSource
        // 2 calls logFbGameStart, loginSource 4 logs nothing, and any other source calls
        // logGamePlayed. For example, memberKind 1 with loginSource 4 logs no event.
        if(ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) != 4 ) {
            if( ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) == 2 ) {
                GameEventTracker.logFbGameStart(this,gameId);
            } else if( ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource) != 4 ) {
                GameEventTracker.logGamePlayed(this,gameId);
            }
        } else {
            GameEventTracker.logGuestGame(this,gameId);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_loading;
    }

    @Override
    protected String getPageName() {
        // Returns the full class name.
        return this.getClass().getName();
    }

    /**
     * Holds the server details from the group callback and runs on the main thread, where it can
     * post itself again to wait for an earlier GameActivity to end.
     */
    private class GameLaunchTask implements Runnable {
        private final String memberToken;
        private final int memberLevel;
        private final String gameServerAddress;
        private final String gameToken;
        private final String gameRoomName;
        private final int gamePort;

        public GameLaunchTask(
                String memberToken,
                int memberLevel,
                String gameServerAddress,
                String gameToken,
                String gameRoomName,
                int gamePort
        ) {
            this.memberToken = memberToken;
            this.memberLevel = memberLevel;
            this.gameServerAddress = gameServerAddress;
            this.gameToken = gameToken;
            this.gameRoomName = gameRoomName;
            this.gamePort = gamePort;
        }

        /**
         * The parameter gameId is the normalized id as a string and shadows the int field, which
         * is why the field is reached through LoadingActivity.this.gameId.
         */
        private void startGame(ModuleManager updator, String configJson, String gameId) {
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this, GameActivity.class);
            // SINGLE_TOP and REORDER_TO_FRONT reuse a GameActivity already at the top or in the
            // task instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("game_id", LoadingActivity.this.gameId);
            intent.putExtra("group_id", LoadingActivity.this.groupId);
            intent.putExtra("screen_orientation", screenOrientation);
            // These extras come from the current intent and pass through unchanged, defaulting to
            // -1 when absent.
            intent.putExtra("big_blinds", getIntent().getIntExtra("big_blinds", -1));
            intent.putExtra("small_blinds", getIntent().getIntExtra("small_blinds", -1));
            intent.putExtra("fee", getIntent().getIntExtra("fee", -1));
            intent.putExtra("entry_point", getIntent().getIntExtra("entry_point", -1));
            intent.putExtra("activity_id", getIntent().getIntExtra("activity_id", -1));
            startActivity(intent);
            // finish only marks this activity to end; the rest of this method still runs in the
            // same call.
            finish();

            AnalyticsHelper.logEventWithIds("加入遊戲", LoadingActivity.this.gameId, groupId, "Game_Join");
            AnalyticsHelper.logEventWithValue(getClass().getName(), "ingame", String.valueOf(LoadingActivity.this.gameId));

            // startActivity only schedules the launch, so these static setup calls finish in this
            // main-thread call before GameActivity is created.
            GameMenuFragment.setConfig(configJson);
            GameMenuFragment.initGame(
                    LoadingActivity.this.gameId,
                    groupId,
                    gameRoomName,
                    gamePort,
                    gameToken,
                    gameServerAddress,
                    updator.getModulePath(gameId),
                    encryptionKey
            );
            GameMenuFragment.initMember(
                    ModelHelper.getInt(GlobalModel.ProfileKeys.memberId),
                    ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel),
                    ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind),
                    memberToken
            );
            GameMenuFragment.joinGame(joinType, seatNumber);
        }

        @Override
        public void run() {
            // Removes any other pending post of this task, so no more than one copy stays queued
            // during the wait below.
            mainHandler.removeCallbacks(this);
            // While an earlier GameActivity is still present, the task checks again every 100 ms,
            // with no limit on retries.
            if( GameActivity.getGameActivity() != null ) {
                AppLogger.warn("game activity had not been destroyed.");
                mainHandler.postDelayed(this,100);
                return;
            }

            try {
                // Progress is dismissed here, so any later failure in this method shows its dialog
                // on a clear screen.
                dismissProgress();

                JSONObject configJson, phoneJson;
                String gameIdStr;
                ModuleManager updator = WebsiteFacade.getInstance().getUpdator();

                // Module lookups use the normalized id, while the menu lookup and log lines use
                // the raw gameId.
                gameIdStr = String.valueOf(GameIconMapping.normalizeGameId(gameId));

                configJson = new JSONObject();
                configJson.put("Platform", "08App");
                configJson.put("Language", "zh_TW");
                configJson.put("UserIndex", userIndex);
                configJson.put("CrashDumpPath", CrashDumpUploader.getDumpDir());
                configJson.put("GameVersion", updator.getDetailPath(Integer.toString(GameIconMapping.normalizeGameId(gameId))));  //每次加入遊戲要確認裡面的版本號在哪裡。
                configJson.put("ScreenOrientation", screenOrientation);
                configJson.put("PageIndex", pageIndex);
                // When the menu has no entry for this game and group, GameFlag stays 0.
                GameMenuItem gameMenuItem = GameMenuManager.getInstance().getItem(gameId, groupId);
                int gameFlag = 0;
                if (gameMenuItem != null ) {
                    gameFlag = gameMenuItem.gameFlag;
                }
                configJson.put("GameFlag",gameFlag);
                phoneJson = new JSONObject();
                phoneJson.put("DeviceModel",DeviceInfo.getInstance().getDeviceJson());
                phoneJson.put("OSVersion",DeviceInfo.getInstance().getOsVersion());
                phoneJson.put("APPVersion",DeviceInfo.getInstance().getAppVersion());
                phoneJson.put("TotalMemory",DeviceInfo.getInstance().getTotalRam());
                phoneJson.put("AvailMemory",DeviceInfo.getInstance().getAvailableRam());
                phoneJson.put("Resolution",DeviceInfo.getInstance().getScreenResolution());

                configJson.put("PhoneInfo",phoneJson);

                // PointType is 1 for vipLevel 0 and 2 for any other level, for example 2 for
                // vipLevel 3.
                if(ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) == 0) {
                    configJson.put("PointType", 1);
                } else {
                    configJson.put("PointType", 2);
                }

                AppLogger.info("GameInfo","GameID: " + gameId + " ,GroupID: " + groupId +
                        " ,ConfigJson: " + configJson.toString() +
                        " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                        " ,VIPLevel: " + ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) +
                        " ,MemberKind: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberKind) +
                        " ,JoinType: " + joinType +
                        " ,SeatNo: " + seatNumber +
                        " ,ScreenOrientation: " + screenOrientation +
                        " ,GameFlag: " + gameFlag +
                        " ,PageIndex: " + pageIndex +
                        " ,PhoneInfo: " + phoneJson.toString());

                // On a 64-bit ABI the library path comes from getVersion; otherwise it comes from
                // getModuleDir. Each branch logs its own error code on failure.
                if (MyApp.is64BitAbi(getApplicationContext())) {
                    AppLogger.info("GameLoader so: " + updator.getVersion(gameIdStr));

                    if (GameLoader.loadSo(updator.getVersion(gameIdStr))) {
                        startGame(updator, configJson.toString(), gameIdStr);

                    } else {
                        AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " load so has Error 704");
                        // The file at the path that failed to load is deleted if it exists, and
                        // the dialog is shown right away instead of through showErrorRunnable.
                        File f = new File(updator.getVersion(gameIdStr));
                        if (f.exists()) {
                            f.delete();
                        }
                        showErrorDialog(getString(R.string.loading_so_error_text));

                    }
                } else {
                    AppLogger.info("GameLoader so: " + updator.getModuleDir(gameIdStr));

                    if (GameLoader.loadSo(updator.getModuleDir(gameIdStr))) {
                        startGame(updator, configJson.toString(), gameIdStr);

                    } else {
                        AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " load so has Error 700");
                        File f = new File(updator.getModuleDir(gameIdStr));
                        if (f.exists()) {
                            f.delete();
                        }
                        showErrorDialog(getString(R.string.loading_so_error_text5));
                    }
                }
            } catch (Error e) {
                AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " load so has Error 703:\n" + e.toString());
                e.printStackTrace();
                errorMessage = getString(R.string.loading_failed_error_text3);
                mainHandler.postDelayed(showErrorRunnable, 1500);

            } catch (Exception e) {
                AppLogger.errorAndSend("GameInfo", "GameID: " + gameId + " ,GroupID: " + groupId + " ,MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " load so has Error 703:\n" + e.toString());
                e.printStackTrace();
                errorMessage = getString(R.string.loading_failed_error_text3);
                mainHandler.postDelayed(showErrorRunnable, 1500);

            }
        }
    }
}
