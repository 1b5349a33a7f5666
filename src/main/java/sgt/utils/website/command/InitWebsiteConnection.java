/*
 * Runs the start-up chain that connects to the site and its FDS server, and reports one final
 * success or failure. execute clears the stored login target and sends the GetGroup request. On
 * group data, the command registers an FDS listener and connects. When the connection is up it
 * fetches the virtual prize list, whose error or empty result calls complete(). Each failing stage
 * sets its own code in errorMessage ("4991", "499", "4992" or an exception message), and a null
 * value means success. The public constructor reports to a ConnectionListener, through the Handler
 * when one is given. The private no-argument one routes complete() to native code.
 */
package sgt.utils.website.command;

import android.os.Handler;

import app.protocol.ServerConfig;
import app.util.AppLogger;

import sgt.communication.socket.AuthKeyAndIPManager;
import sgt.communication.socket.GamePortDefenseManager;
import sgt.utils.website.internal.FdsApi;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.GetGroupRequest;

/**
 * 跟官網初始化連線時使用的指令。
 */
public final class InitWebsiteConnection extends NativeCommand {
    
    public InitWebsiteConnection(ConnectionListener l, Handler h) {
        // false means results reach the ConnectionListener through parserAndTellListener, not
        // native code.
        super(false);
        
        listener = l;
        handler = h;
        // The request parameters are set at construction, so execute only needs to send.
        configureRequest();
    }
    
    public void execute() {
        // 重設這個協定目標登入的機器。
        AuthKeyAndIPManager.setData("-1", "-1", "-1");

        // The reply comes back through the GetGroupRequest callback below.
        groupRequest.send();
    }
    
    @Override
    protected void parserAndTellListener() {
        // Without a listener no outcome is reported on this path.
        if (listener == null) {
            return;
        }
        
        Runnable r = new Runnable() {
            public void run() {
                if (errorMessage != null)
                    listener.onFailed(errorMessage);
                else
                    listener.onSucceeded();
            }
        };
        // With a Handler the result is posted to that Handler's thread; without one it runs on
        // whichever thread called complete().
        if (handler != null)
            handler.post(r);
        else
            r.run();
    }
    
    /**
     * Cancels the group request and disconnects FDS whatever stage the chain has reached.
     */
    public void terminate() {
        groupRequest.terminate();
        ServiceRegistry.getConnection().disconnect();
    }
    
    // 抽象化初始化連線結果的介面。
    public interface ConnectionListener {
        public void onSucceeded();
        public void onFailed(String message);
        
        public void onGroupResponse();
        public void onGroupError(String response);
        
        public void onFdsConnected();
        
        public void onTreasureInfo(String jsonResponse);
        public void onTreasureError(String message);
    }
    
    /**
     * super(true) makes complete() call the native response rather than parserAndTellListener.
     */
    private InitWebsiteConnection() {
        // for native command
        super(true);
        listener = new NativeConnectionListener();
        configureRequest();
    }
    
    
    final private void configureRequest() {
        groupRequest.setParameter(ServerConfig.CommanderID, ServerConfig.ServerID);
    }

    native private void onError(String message);
    native private void onOk();
    
    ConnectionListener listener;
    Handler handler;
    
    /**
     * Read when complete() runs: null means success, and any other value is the failure message.
     */
    String errorMessage;
    
    GetGroupRequest groupRequest = new GetGroupRequest(new GetGroupRequest.Callback() {
        @Override
        public void onError5(String message) {
            AppLogger.warn("InitWebsiteConnection", "receive fds connection info failed, /MobileApp/GetGroup.ashx does not give a correct response.\n errorMsg: "+ message);
            // Fixed code reported when GetGroup fails.
            errorMessage = "4991";
            complete();
        }
        
        @Override
        public void onGroupData(String host, int port,
                String username, String key,
                String account, int isGuest) {
            if (listener != null) {
                listener.onGroupResponse();
            }
            
            AppLogger.debug("Command", "InitWebsiteConnection.mFdsGetGroupRequest.onResponse...");
            
            groupInfo = account;

            GamePortDefenseManager.setPort("-1");
            
            // 終於取得 Fds 連線資料了，
            // 就開連線，然後抓虛寶背包。
            FdsApi fds = ServiceRegistry.getConnection();
            
            try {
                AppLogger.debug("FDS&GM TEST", "Fds::connect");
                // The listener is registered before setData and connect, so it is in place when
                // the connection result arrives.
                fds.addConnectionListener(fdsListener);
                
                fds.setData(host, port, username, key, account, isGuest);
                fds.connect();
                
            } catch (Exception e) {
                e.printStackTrace();
                // A connect failure reports the exception's own message, or the exception itself
                // when that message is null.
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                // Ends the chain at the connect stage; no prize list is requested.
                complete();
            }
        }
        
        @Override
        public void onRawResponse(String response) {
            if (listener != null)
                listener.onGroupError(response);
        }
    });
    private String groupInfo = null;
    
    /**
     * Only onError and onEmpty finish the chain; the two info callbacks just forward JSON to the
     * listener.
     */
    private VisualPrizeListCommand.VisualPrizeListListener treasureListener = new VisualPrizeListCommand.VisualPrizeListListener() {
        
        @Override
        public void onTitleInfo(String json) {
            if (listener != null) {
                listener.onTreasureInfo(json);
            }
        }
        
        @Override
        public void onItemTypeInfo(String json) {
            if (listener != null) {
                listener.onTreasureError(json);
            }
        }
        
        @Override
        public void onError(String message) {
            AppLogger.warn("InitWebsiteConnection", "get an error during receiving virtual treasure info. errorMsg: "+ message);
            errorMessage = "4992";
            complete();
        }
        
        @Override
        public void onEmpty() {
            // Clears any earlier value so the chain ends as a success.
            errorMessage = null;
            complete();
        }
    };
    
    private sgt.utils.website.internal.FdsConnectionListener fdsListener = new sgt.utils.website.internal.FdsConnectionListener() {
        
        @Override
        public void onConnected() {
            AppLogger.debug("Command", "InitWebsiteConnection.mFdsConnectionListener.onConnected...");
            // The listener removes itself so later FDS events no longer reach this command.
            ServiceRegistry.getConnection().removeConnectionListener(this);
            if (listener != null) {
                listener.onFdsConnected();
            }
            
            // The prize list is fetched only after FDS is connected.
            new VisualPrizeListCommand(treasureListener).execute();
        }
        
        @Override
        public void onConnectionError(String errorMsg) {
            AppLogger.warn("InitWebsiteConnection", "fds disconnects during initializing .. erorrMsg: "+errorMsg);
            ServiceRegistry.getConnection().removeConnectionListener(this);
            // Fixed code reported when FDS disconnects during start-up.
            errorMessage = "499";
            complete();
        }
    };
    
    /**
     * Passes only the final outcome to the native onError or onOk; the intermediate callbacks do
     * nothing.
     */
    protected class NativeConnectionListener implements ConnectionListener {
        
        @Override
        public void onTreasureInfo(String jsonResponse) {}
        
        @Override
        public void onGroupResponse() {}
        
        @Override
        public void onGroupError(String response) {}
        
        @Override
        public void onFdsConnected() {}

        @Override
        public void onFailed(String message) {
            InitWebsiteConnection.this.onError(message);
        }

        @Override
        public void onSucceeded() {
            InitWebsiteConnection.this.onOk();
        }

        @Override
        public void onTreasureError(String msg) {}
    }
}
