/*
 * Posts a request with no parameters to the IsUpgradeVIPCardLevel endpoint and reports the parsed
 * status to a listener. send() queues a WebsiteJsonObjectRequest on the data service. Volley's
 * callbacks store the JSON reply or the error text and call deliver(). parserAndTellListener, the
 * base-class hook overridden here, reads those fields and calls onSuccess or onError. The listener
 * is held weakly, so the caller must keep it reachable until the reply arrives.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.webapi.StatusParser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 昇級目標資訊請求.
 */
public class UpgradeVIPLevelRequest extends NativeRequest {
    /** 監聽介面 */
    public static interface UpgradeVIPLevelListener {
        /**
         * 昇級目標資訊回覆.
         * @param resultCode    狀態碼.
         * @param resultMsg     狀態訊息.
         * @param statusResult  完整解析結果.
         */
        public void onSuccess(int resultCode, String resultMsg, StatusParser.StatusResult statusResult);

        /**
         * 錯誤回覆.
         * @param msg 指錯誤訊息.
         */
        public void onError(String msg);
    }

    /** 監聽事件實例 */
    private WeakReference<UpgradeVIPLevelListener> listenerRef = null;

    /**
     * 初始化參數.
     * @param listener  監聽事件.
     */
    public UpgradeVIPLevelRequest(UpgradeVIPLevelListener listener) {
        super(false);
        // The listener is only weakly held. If it is collected first, the reply is logged and
        // dropped.
        listenerRef = new WeakReference<UpgradeVIPLevelListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // Read once into a local, so the same object is both checked and called.
        UpgradeVIPLevelListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("UpgradeVIPLevelRequest::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // A non-empty error message is reported, and any stored reply is left unparsed.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                StatusParser.StatusResult result = new StatusParser.StatusResult();
                StatusParser.parseStatus(response, result);
                // The code and message are passed separately, alongside the full holder that
                // parseStatus filled.
                listener.onSuccess(result.resultCode, result.resultMsg, result);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // Dropping the reply means a later call here makes no callback.
                response = null;
            }
        }
    }

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /** use this method to send request. */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs and returns. No request is queued and the listener is not called.
            AppLogger.warn("website is not ready yet at UpgradeVIPLevelRequest.send().");
            return;
        }
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + "/MobileApp/IsUpgradeVIPCardLevel.ashx",
                responseListener,
                errorListener
        );
        // The outcome comes back through responseListener or errorListener.
        ServiceRegistry.getDataService().add(request);
    }

    /** use request's method (k) directly */
    public void terminate() {
        // Does nothing until send() has created a request.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject o) {
            AppLogger.debug("UpgradeVIPLevelRequest response :\n" + o.toString());
            // Stored before deliver() so the parse step finds it.
            UpgradeVIPLevelRequest.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to networkResponse.statusCode. If both are missing, to the error's text.
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    errorMessage = error.toString();
                }
            }
            // Cleared so that a reply from an earlier send() is not parsed after this failure.
            response = null;
            deliver();
        }
    };
}
