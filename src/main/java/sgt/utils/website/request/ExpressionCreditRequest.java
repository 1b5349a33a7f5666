/*
 * Posts an amount to the expression-credit endpoint and hands the parsed
 * ItemIdRequestParams.BasicResult to a listener. Callers set the amount with setParameter before
 * calling send(). send() places the amount in a parameter map through
 * ItemIdRequestParams.putItemId and queues a WebsiteJsonObjectRequest on the data service.
 * Volley's callbacks store either the JSON reply or the error text and call deliver().
 * parserAndTellListener, the base-class hook overridden here, reads those fields to choose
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
import app.webapi.ItemIdRequestParams;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 表情增值請求.
 */
public class ExpressionCreditRequest extends NativeRequest {
    /** 監聽介面 */
    public static interface ExpressionCreditListener {
        /**
         * 表情增值結果回覆.
         * @param result 結果訊息.
         */
        public void onSuccess(ItemIdRequestParams.BasicResult result);

        /**
         * 錯誤回覆.
         * @param msg 指錯誤訊息.
         */
        public void onError(String msg);
    }

    /** 監聽事件實例 */
    private WeakReference<ExpressionCreditListener> listenerRef = null;

    /**
     * 初始化參數.
     * @param listener  監聽事件.
     */
    public ExpressionCreditRequest(ExpressionCreditListener listener) {
        super(false);
        // The reference is weak. If nothing else holds the listener when the reply comes, the
        // reply is dropped with a logged warning and no callback runs.
        listenerRef = new WeakReference<ExpressionCreditListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        ExpressionCreditListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("ExpressionCreditRequest::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // A non-empty errorMessage takes priority. onError is called and the stored reply is not
        // examined.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            // A missing reply, or one with no keys, ends in onError before any parsing.
            if (response == null || response.length() == 0) {
                listener.onError("ExpressionCreditRequest reqeust has received "
                        + "an empty response.");
                return;
            }
            try {
                ItemIdRequestParams.BasicResult result = new ItemIdRequestParams.BasicResult();
                // parseResult fills the new holder in place. The whole holder, not single fields,
                // is passed to onSuccess.
                ItemIdRequestParams.parseResult(response, result);
                listener.onSuccess(result);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // After a parse failure the reply is dropped, so a repeated call here takes the
                // empty-response branch.
                response = null;
            }
        }
    }

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Stays 0 unless setParameter is called first. send() posts whatever value is held here at
     * call time.
     */
    private int amount = 0;

    /** use this method to send request. */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // When the facade is missing, this path only logs and returns. No request is queued
            // and the listener is not called.
            AppLogger.warn("website is not ready yet at ExpressionCreditRequest.send().");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // putItemId writes the amount into the map, and the map is then passed as the request
        // parameters.
        ItemIdRequestParams.putItemId(params, amount);
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + EXPRESSION_CREDIT_PATH,
                responseListener,
                errorListener,
                params,
                null
        );
        // Queuing starts the request. The result comes back through responseListener or
        // errorListener.
        ServiceRegistry.getDataService().add(request);
    }

    /** use request's method (k) directly */
    public void terminate() {
        // Does nothing if send() has not queued a request, including when the facade was missing.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject o) {
            AppLogger.debug("ExpressionCreditRequest response :\n" + o);
            // Stored before deliver() so the parse step reads this reply.
            ExpressionCreditRequest.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to networkResponse.statusCode. If both are missing, the empty-response error is
            // reported.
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

    /**
     * 設定表情增值用參數.
     * @param amount 增值數量.
     */
    public void setParameter(int amount) {
        // Only stores the value, which takes effect on the next send(). For example,
        // setParameter(3) followed by send() posts 3.
        this.amount = amount;
    }

    private static final String EXPRESSION_CREDIT_PATH = "/MobileApp/ExpressionCredit.ashx";
}
