/*
 * Submits a sub-account registration by POST and reports the parsed ResultMessage to a weakly held
 * listener. setParameter builds the parameter map with the account, password, source id, UUID,
 * device id and ad source. send() queues a WebsiteJsonObjectRequest carrying that map on the data
 * service. The Volley callbacks store the response or an error text and call the inherited
 * deliver(). parserAndTellListener reports error text first, and otherwise the parsed result. The
 * listener and both callbacks are final and set once per object.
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
import app.webapi.MessageResultParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MemberMobileAppSubRegisterRequest extends NativeRequest {
    public interface MemberMobileAppSubRegisterListener {
        void onSuccess(MessageResultParser.ResultMessage result);
        void onFailure(String message);
    }

    // strong reference:  to keep it.
    private JsonObjectRequest request = null;

    // weak reference: the listener may be disappeared at anytime due to application state changed.
    private final WeakReference<MemberMobileAppSubRegisterListener> listener;

    // received response
    private JSONObject response = null;
    private String errorMessage = null;
    //request params
    Map<String, Object> params = null;

    public MemberMobileAppSubRegisterRequest(MemberMobileAppSubRegisterListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("MemberMobileGroupListRequest response :\n" + response);

            MemberMobileAppSubRegisterRequest.this.response = response;
            // Resetting the error lets a success that follows a failed attempt on the same object
            // reach onSuccess.
            errorMessage = null;
            deliver();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The status code is used only when there is no message and a network response exists.
            // Otherwise the error's own text is used.
            errorMessage = error.getMessage();
            // Example: with no message and status 403 the text becomes "Http error code: 403". If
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

    @Override
    protected void parserAndTellListener() {
        MemberMobileAppSubRegisterListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("MemberMobileAppSubRegisterRequest:parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        // A JSONException can only come from parseResultMessage inside the null check, so response
        // is non-null when the catch block formats it.
        try{
            // With no error text and no response, nothing is reported.
            if (response != null) {
                AppLogger.debug("Response : " + response.toString());
                MessageResultParser.ResultMessage result = new MessageResultParser.ResultMessage();
                MessageResultParser.parseResultMessage(response, result);
                tmp.onSuccess(result);
            }
        }catch (JSONException ex){
            // parse json error, notify failure
            String msg = "got an exception during parsing json object in response:\n" +
                    response.toString();
            tmp.onFailure(msg);
            response = null;
        }
    }

    public void send(){
        WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
        if (websiteFacade == null){
            AppLogger.warn("website is not ready yet at MemberMobileAppSubRegisterRequest.send().");
            return;
        }
        String api = websiteFacade.getValue(1) + "/MobileApp/AppSubRegister.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener,
                params,
                null);

        // If the data service is not available, the request is built but never queued, and no
        // callback follows.
        if(ServiceRegistry.getDataService() != null)
            ServiceRegistry.getDataService().add(request);
    }

    // provide parameter before send() is called.
    public void setParameter(String account, String password,int sourceId, String uuid, String deviceId, int adSource){
        // Each call makes a new map and replaces any earlier parameters. The keys are the exact
        // names placed in the request's parameter map.
        params = new HashMap<>();
        params.put("Account", account);
        params.put("Password", password);
        params.put("SourceId", sourceId);
        params.put("UUID", uuid);
        params.put("DeviceId", deviceId);
        params.put("AdSourceId", adSource);
    }

    public void terminate()
    {
        if (request != null)
            request.cancel();
    }
}
