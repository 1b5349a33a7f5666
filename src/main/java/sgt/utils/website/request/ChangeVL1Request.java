/*
 * Sends a POST with no parameters to the ChangeVL1 endpoint and turns the reply into a result code
 * and message for a listener. send() builds a WebsiteJsonObjectRequest on the base address from
 * WebsiteFacade.getValue(1) and queues it on the data service. The Volley callbacks store either
 * the JSON reply or the error text in fields and then call deliver(). parserAndTellListener, the
 * base-class hook overridden here, reads those fields and picks one listener callback. The
 * listener is held weakly, so the caller must keep it alive until a reply arrives.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SimpleResultApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * ChangeVL1 請求.
 */
public class ChangeVL1Request extends NativeRequest {
    /** 監聽介面 */
    public static interface ChangeVL1Listener {
        /**
         * 結果回覆.
         * @param resultCode    狀態碼.
         * @param resultMsg     訊息.
         */
        public void onSuccess(int resultCode, String resultMsg);

        /**
         * 錯誤回覆.
         * @param msg 指錯誤訊息.
         */
        public void onError(String msg);
    }

    /** 監聽事件實例 */
    private WeakReference<ChangeVL1Listener> listenerRef = null;

    /**
     * 初始化參數.
     * @param listener  監聽事件.
     */
    public ChangeVL1Request(ChangeVL1Listener listener) {
        super(false);
        // Only a weak reference is kept, so the request does not keep the listener reachable. If
        // the listener is collected, the reply is dropped with a logged warning.
        listenerRef = new WeakReference<ChangeVL1Listener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // Read once into a local, so the listener cannot be collected between the null check and
        // the callback.
        ChangeVL1Listener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("ChangeVL1Request::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // Error text wins over any stored reply. A non-empty errorMessage goes straight to onError
        // and the response is not parsed.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            // A null reply, or a JSON object with no keys such as {}, is reported as an error
            // instead of being parsed.
            if (response == null || response.length() == 0) {
                listener.onError("ChangeVL1Request reqeust has received "
                        + "an empty response.");
                return;
            }
            try {
                SimpleResultApi.SimpleResult result = new SimpleResultApi.SimpleResult();
                // parseSimpleResult fills the holder in place. onSuccess then receives its
                // resultCode and resultMsg.
                SimpleResultApi.parseSimpleResult(response, result);
                listener.onSuccess(result.resultCode, result.resultMsg);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // Clearing the reply means a later call to this method takes the empty-response
                // branch instead of parsing again.
                response = null;
            }
        }
    }

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /** use this method to send request. */
    public void send() {
        // This path still reaches the listener. It sets errorMessage and delivers, so onError
        // receives this text.
        if (WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at ChangeVL1Request.send().";
            deliver();
        } else {
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1)
                            + VL1_QUERY_PATH,
                    responseListener,
                    errorListener
            );
            // The request runs only once it is queued. Its outcome comes back through
            // responseListener or errorListener below.
            ServiceRegistry.getDataService().add(request);
        }
    }

    /** use request's method (k) directly */
    public void terminate() {
        // request is null until send() queues one. Calling this earlier, or after the
        // facade-not-ready path, does nothing.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject o) {
            AppLogger.debug("ChangeVL1Request response :\n" + o);
            // Stored before deliver() so the parse step sees this reply.
            ChangeVL1Request.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The text comes from the VolleyError's message, with the HTTP status as the fallback,
            // e.g. "Http error code: 500". If neither exists, errorMessage stays null or empty and
            // the listener gets the empty-response error.
            errorMessage = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            // Cleared so that a reply from an earlier send() cannot be parsed as the result of
            // this failure.
            response = null;
            deliver();
        }
    };

    private static final String VL1_QUERY_PATH = "/MobileApp/ChangeVL1.ashx";
}
