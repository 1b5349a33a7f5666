/*
 * Asks the website by POST whether a recharge is available and passes the store details to a
 * weakly held listener. Those details are the result code and message, store text, picture,
 * lucky-bag intro link and store link, all parsed by StoreInfoParser. send() queues a
 * WebsiteJsonObjectRequest on the data service. The success or error callback stores the response
 * or an error text and calls the inherited deliver(). parserAndTellListener then reports any error
 * text first, and otherwise parses the stored response.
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
import app.webapi.StoreInfoParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CheckRechargeRequest extends NativeRequest {
    public interface CheckRechargeListener {
        void onSuccess(int resultCode, String resultMsg, String storeMsg, String storePic, String luckyBagIntroUrl, String storeUrl);
        void onFailure(String message);
    }

    // strong reference:  to keep it.
    private JsonObjectRequest request = null;

    // weak reference: the listener may be disappeared at anytime due to application state changed.
    private WeakReference<CheckRechargeListener> listener = null;

    // received response
    private JSONObject response = null;

    private String errorMessage = null;

    public CheckRechargeRequest(CheckRechargeListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        CheckRechargeListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("CheckRechargeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Any non-empty error text wins over the response, and the method stops after onFailure.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        // With neither error text nor a response, no listener method is called at all.
        if (response != null){
            try{
                StoreInfoParser.StoreInfo result = new StoreInfoParser.StoreInfo();
                StoreInfoParser.parseStoreInfo(response, result);
                // All six values come straight from the StoreInfo that parseStoreInfo fills. A
                // JSONException from it goes to onFailure together with the raw response text.
                tmp.onSuccess(result.resultCode, result.resultMsg, result.storeMsg, result.storePic, result.luckyBagIntroUrl, result.storeUrl);
            }catch (JSONException ex){
                // parse json error, notify failure
                String msg = "got an exception during parsing json object in response:\n" +
                        response.toString();
                tmp.onFailure(msg);
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("CheckRechargeRequest response :\n" + response.toString());

            CheckRechargeRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The status code is used only when there is no message and a network response exists.
            // If neither is available, the error's own description is used.
            errorMessage = error.getMessage();
            // Example: getMessage() is null and networkResponse has status 404, which gives "Http
            // error code: 404". If networkResponse is also null, the text falls back to
            // error.toString(), so the error path normally leaves a non-empty message.
            if ((errorMessage == null || errorMessage.isEmpty())&&
                    error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public void send(){
        // Without a WebsiteFacade only a warning is logged. Nothing is queued and the listener is
        // not called.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at CheckRechargeRequest.send().");
            return;
        }

        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckRecharge.ashx";
        // The request is kept in a field so that terminate() can cancel it later.
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener
          );
        ServiceRegistry.getDataService().add(request);
    }

    /**
     * Cancels the request built by the latest send(). It does nothing if send() never built one.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
