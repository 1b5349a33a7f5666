/*
 * Sends two string parameters to the IsCAPYPuzzleFlag endpoint and reports the returned result
 * code and path to a listener. setParameter must be called before send(). send() puts both strings
 * into POST parameters through PathUrlApi.fillParams and queues the request on the data service.
 * Volley's callbacks store the JSON reply or the error text and call deliver().
 * parserAndTellListener, the base-class hook overridden here, reads those fields and calls
 * onSuccess or onError, and the listener is held through a weak reference.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.PathUrlApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Puzzle請求.
 */
public class IsCAPYPuzzleFlagRequest extends NativeRequest {
    /**
     * 回應監聽介面
     */
    public static interface IsCAPYPuzzleFlagListener {
        /**
         * 正確回覆.
         * @param resultCode 結果代碼.
         * @param pathUrl    回傳路徑.
         */
        public void onSuccess(int resultCode, String pathUrl);

        /**
         * 錯誤回覆.
         * @param msg error message.
         */
        public void onError(String msg);
    }

    private WeakReference<IsCAPYPuzzleFlagListener> listenerRef = null;

    /**
     * 初始化參數
     * @param listener 取得監聽事件.
     */
    public IsCAPYPuzzleFlagRequest(IsCAPYPuzzleFlagListener listener) {
        super(false);
        // Only a weak reference is kept. If the caller drops the listener before the reply, the
        // result is logged as unclaimed and discarded.
        listenerRef = new WeakReference<IsCAPYPuzzleFlagListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // Read into a local once, so the check and the callback use the same object.
        IsCAPYPuzzleFlagListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("IsCAPYPuzzleFlagRequest::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // Error text takes priority. When it is present the reply is not parsed.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                PathUrlApi.PathUrlResult result = new PathUrlApi.PathUrlResult();
                // parseResponse fills the holder, and onSuccess receives its resultCode and
                // pathUrl fields.
                PathUrlApi.parseResponse(response, result);
                listener.onSuccess(result.resultCode, result.pathUrl);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // Dropping the reply means any later call here makes no callback.
                response = null;
            }
        }
    }

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Both stay null unless setParameter runs before send(). send() passes them to fillParams as
     * they are.
     */
    private String firstParam = null;
    private String secondParam = null;

    /**
     * 設定Puzzle請求用的參數.
     * @param firstParam 第一個參數.
     * @param secondParam 第二個參數.
     */
    public void setParameter(String firstParam, String secondParam) {
        // Only stores the values. A second call before send() replaces both.
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    /** use this method to send request. */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs and returns. No request is queued and the listener is not called.
            AppLogger.warn("website is not ready yet at IsCAPYPuzzleFlagRequest.send().");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        PathUrlApi.fillParams(params, firstParam, secondParam);
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + "/MobileApp/IsCAPYPuzzleFlag.ashx",
                responseListener,
                errorListener,
                params,
                null
        );
        // The outcome comes back through responseListener or errorListener.
        ServiceRegistry.getDataService().add(request);
    }

    /** use request's method (k) directly */
    public void terminate() {
        // Cancels only a request that send() created. Otherwise nothing happens.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject o) {
            AppLogger.debug("IsCAPYPuzzleFlagRequest response :\n" + o.toString());
            // Stored before deliver() so the parse step can read it.
            IsCAPYPuzzleFlagRequest.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to networkResponse.statusCode. If both are missing, the listener hears nothing.
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            // Cleared so that a reply from an earlier send() is not reported after this failure.
            response = null;
            deliver();
        }
    };
}
