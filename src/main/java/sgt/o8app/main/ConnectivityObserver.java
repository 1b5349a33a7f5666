/*
 * Turns keep-online status events and game-server connection events into app-wide broadcasts
 * through the given Context. start builds one static instance, whose constructor hooks the
 * connection listener into the registry's current connection and wraps the status callback in a
 * StatusObserver. registerObserver must then be called separately to attach that observer to the
 * website facade. The status callbacks share an error counter and a lost-connection flag: repeated
 * errors raise a connection-error broadcast, and a later online report raises a recovery
 * broadcast. stop removes both hookups and drops the instance, and start always calls stop first.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import app.util.AppLogger;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.command.InitWebsiteConnection;
import sgt.utils.website.internal.FdsApi;
import sgt.utils.website.internal.FdsConnectionListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.observer.StatusObserver;

public class ConnectivityObserver {

    // ==================== 成員變數 ====================

    private final Context context;
    /**
     * Created in the constructor and set to null by detachListeners, so it is only usable between
     * start and stop.
     */
    private StatusObserver keepOnlineObserver = null;
    /**
     * Guards against adding the same observer to the facade twice, and tells unregisterObserver
     * whether a removal is needed.
     */
    private boolean observerRegistered = false;
    private InitWebsiteConnection initConnection = null;
    /**
     * Counts error messages in a row since the last flag-and-message report; onFlagAndMessage sets
     * it back to zero.
     */
    private int errorCount = 0;
    /**
     * Set once the error count passes three. It is cleared on the first later online report while
     * the updator is ready, so the recovery broadcast goes out once per outage.
     */
    private boolean connectionLost = false;

    /**
     * Holds the one live observer; the static register and unregister methods act on it and do
     * nothing while it is null.
     */
    private static ConnectivityObserver instance;

    // ==================== 靜態 Callback ====================

    /**
     * Keep Online 狀態監聽 Callback
     *
     * 監聽 Keep Online Observer 的狀態變化：
     * - 連線狀態
     * - 登出
     * - 強制踢下線
     * - 連線錯誤
     */
    private StatusObserver.StatusCallback keepOnlineCallback = new StatusObserver.StatusCallback() {
        // Every start report is answered with the other-device-login broadcast.
        @Override
        public void onStart() {
            AppLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onLogout");
            context.sendBroadcast(new Intent(AppConfig.BroadcastActions.otherDeviceLogIn));
        }

        // Every stop report is answered with the force-kick broadcast.
        @Override
        public void onStop() {
            AppLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onKickout");

            context.sendBroadcast(new Intent(AppConfig.BroadcastActions.forceKick));
        }

        @Override
        public void onMessage(String response) {
            AppLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onError\n" + response);
            AppLogger.warn("ConnectivityObserver", "Error Count: " + (errorCount + 1));

            errorCount += 1;
            // The first three errors in a row are only logged. For example, the fourth call raises
            // the count to 4, sets connectionLost and broadcasts, and every further error before
            // the next report broadcasts again.
            if(errorCount <= 3) return;

            // 當錯誤次數超過 3 次時，判定連線中斷
            connectionLost = true;

            Intent intent = new Intent(AppConfig.BroadcastActions.connectionError);
            context.sendBroadcast(intent);
        }

        // Any report clears the error streak; what follows depends on the online flag and on
        // whether the updator is ready.
        @Override
        public void onFlagAndMessage(boolean isOnline, String response) {
            // 重置錯誤計數
            errorCount = 0;

            // Offline reports are mapped by their text: "Clear" gives other-device-login,
            // "IsMaintain" gives server maintenance, and anything else gives logged-out. The
            // response is dereferenced, so an offline report must carry a non-null text.
            if(!isOnline) {
                AppLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onResponse\n" + response);

                if(response.equals("Clear")) {
                    context.sendBroadcast(new Intent(AppConfig.BroadcastActions.otherDeviceLogIn));

                } else if(response.equals("IsMaintain")) {
                    context.sendBroadcast(new Intent(AppConfig.BroadcastActions.serverMaintain));

                } else {
                    context.sendBroadcast(new Intent(AppConfig.BroadcastActions.loggedOut));
                }

            } else if(WebsiteFacade.getInstance().isUpdatorReady()) {
                // 連線正常，檢查是否曾判定連線中斷
                if(connectionLost) {
                    // 重置連線中斷標記
                    connectionLost = false;

                    // 發送連線恢復廣播
                    context.sendBroadcast(new Intent(AppConfig.BroadcastActions.normalConnection));
                }

            } else {
                // 遊戲連線已中斷，執行重新初始化
                initConnection = new InitWebsiteConnection(new InitWebsiteConnection.ConnectionListener() {
                    @Override
                    public void onGroupResponse() {

                    }

                    @Override
                    public void onFdsConnected() {

                    }

                    @Override
                    public void onGroupError(String response) {

                    }

                    @Override
                    public void onTreasureInfo(String response) {

                    }

                    @Override
                    public void onTreasureError(String response) {

                    }

                    @Override
                    public void onSucceeded() {
                        AppLogger.debug("ConnectivityObserver", "InitWebsiteConnection ok.");
                    }

                    @Override
                    public void onFailed(String response) {
                        AppLogger.warn("ConnectivityObserver", "InitWebsiteConnection error : " + response);
                    }
                }, null);

                // Reached when the report says online but the updator is not ready. Each such
                // report builds and executes a new connection initialisation, replacing the one
                // held in initConnection, and its listener only logs success or failure.
                AppLogger.debug("ConnectivityObserver", "InitWebsiteConnection start.");

                initConnection.execute();
            }
        }
    };

    /**
     * FDS 連線監聽 Callback
     *
     * 監聽遊戲伺服器連線狀態：
     * - 連線建立
     * - 連線斷開
     */
    private FdsConnectionListener connectionCallback = new FdsConnectionListener() {
        // On connection the fdsConnected broadcast goes out first. The logger is then reconfigured
        // from remote config, falling back to the built-in domain and level 6 when the keys are
        // absent.
        @Override
        public void onConnected() {
            Intent intent = new Intent(AppConfig.BroadcastActions.fdsConnected);
            context.sendBroadcast(intent);

            String logDomain = ConfigFacade.getString("log_domain", "https://logging.example");
            int logLevel = ConfigFacade.getInt("log_level", 6);

            AppLogger.configure(logDomain, logLevel);
        }

        // A connection error is logged and answered with the connection-closed broadcast; it
        // leaves the keep-online error counter untouched.
        @Override
        public void onConnectionError(String response) {
            AppLogger.warn("ConnectivityObserver", "FdsConnectionListener::onDisconnected\n" + response);

            context.sendBroadcast(new Intent(AppConfig.BroadcastActions.connectionClosed));
        }
    };

    // ==================== 建構函式 ====================

    private ConnectivityObserver(Context context) {
        this.context = context;

        // The listener is attached only when the registry has a connection at construction time;
        // without one, this instance sends no fdsConnected or connectionClosed broadcasts.
        FdsApi connection = ServiceRegistry.getConnection();
        if(connection != null) { connection.addConnectionListener(connectionCallback); }

        // The status observer is created here but is not yet added to the facade; registerObserver
        // does that.
        this.keepOnlineObserver = new StatusObserver(keepOnlineCallback);
    }

    // ==================== 公開方法 ====================

    /**
     * 啟動連線監聽器
     *
     * 建立 ConnectivityObserver 實例並初始化所有監聽器
     *
     * @param context Context
     */
    public static void start(Context context) {
        // Tearing down any previous instance first keeps an old instance's listeners from sending
        // duplicate broadcasts.
        stop();

        instance = new ConnectivityObserver(context);
    }

    /**
     * 停止連線監聽器
     *
     * 解除註冊 Observer 並清理資源
     */
    public static void stop() {
        if(instance == null) return;

        // Must run before detachListeners, because that method nulls keepOnlineObserver, which
        // removeObserver needs.
        unregisterObserver();
        instance.detachListeners();
        instance = null;
    }

    // ==================== 私有方法 ====================

    /**
     * 註冊 Keep Online Observer
     *
     * 開始監聽 Keep Online 連線狀態
     */
    public static void registerObserver() {
        // Does nothing before start or when already registered. If the facade is null or
        // addObserver throws, the flag stays false, so a later call can try again.
        if(instance == null || instance.observerRegistered) return;

        WebsiteFacade facade = WebsiteFacade.getInstance();
        if(facade == null) return;

        try {
            facade.addObserver(instance.keepOnlineObserver);
            instance.observerRegistered = true;

        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除註冊 Keep Online Observer
     *
     * 停止監聽 Keep Online 連線狀態
     */
    private static void unregisterObserver() {
        // Skips when nothing was registered; the flag is cleared only after a successful removal.
        if(instance == null || !instance.observerRegistered) return;

        WebsiteFacade facade = WebsiteFacade.getInstance();
        if(facade == null) return;

        try {
            facade.removeObserver(instance.keepOnlineObserver);
            instance.observerRegistered = false;

        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除所有監聽器
     *
     * 清理資源，避免記憶體洩漏
     */
    private void detachListeners() {
        // Looks the connection up again instead of keeping the one from the constructor, and
        // removes the connection callback from it.
        FdsApi connection = ServiceRegistry.getConnection();
        if(connection != null) { connection.removeConnectionListener(connectionCallback); }

        this.keepOnlineObserver = null;
    }

} // class ConnectivityObserver
