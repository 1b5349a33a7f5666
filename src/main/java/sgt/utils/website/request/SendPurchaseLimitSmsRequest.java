/*
 * Asks the website by POST to send a purchase-limit text message to a phone number, and reports
 * the result code parsed from the reply to a weakly held listener. setParameter stores the number.
 * send() puts it into a fresh parameter map through PhoneNumberRequests.putPhoneNumber and queues
 * a WebsiteJsonObjectRequest on the data service. The Volley callbacks store the response or an
 * error text and call the inherited deliver(). parserAndTellListener then reports error text
 * first, or otherwise the parsed result code.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.PhoneNumberRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SendPurchaseLimitSmsRequest extends NativeRequest {
    public interface SendPurchaseLimitSmsListener {
        void onSuccess(int resultCode);
        void onFailure(String message);
    }

    // strong reference:  to keep it.
    private JsonObjectRequest request = null;

    // weak reference: the listener may be disappeared at anytime due to application state changed.
    private WeakReference<SendPurchaseLimitSmsListener> listener = null;

    // received response
    private JSONObject response = null;

    private String errorMessage = null;

    /**
     * Null until setParameter runs. send() passes whatever value is here to putPhoneNumber.
     */
    private String phone = null;

    public SendPurchaseLimitSmsRequest(SendPurchaseLimitSmsListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        SendPurchaseLimitSmsListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("SendPurchaseLimitSMSRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text wins over the response. With neither of them set, no callback happens.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        if (response != null){
            try{
                PhoneNumberRequests.ResultCodeHolder result = new PhoneNumberRequests.ResultCodeHolder();
                PhoneNumberRequests.parseResultCode(response, result);
                // Only resultCode from the ResultCodeHolder is passed on. A parse error goes to
                // onFailure with the raw reply instead.
                tmp.onSuccess(result.resultCode);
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
            AppLogger.debug("SendPurchaseLimitSMSRequest response :\n" + response.toString());

            SendPurchaseLimitSmsRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The status code is used only when there is no message and a network response exists.
            // Otherwise the error's own text is used.
            errorMessage = error.getMessage();
            // Example: with no message and status 500 the text becomes "Http error code: 500". If
            // there is no network response either, error.toString() is used.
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
            AppLogger.warn("website is not ready yet at SendPurchaseLimitSMSRequest.send().");
            return;
        }

        Map<String, Object> params= new HashMap<>();
        PhoneNumberRequests.putPhoneNumber(params, phone);
        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SendPurchaseLimitSMS.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener,
                params,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    // provide parameter before send() is called.
    public void setParameter(String phone){
        // Only stores the number. Nothing is checked or sent until send().
        this.phone = phone;
    }

    /**
     * Cancels the request built by send(). It does nothing if none was built.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
