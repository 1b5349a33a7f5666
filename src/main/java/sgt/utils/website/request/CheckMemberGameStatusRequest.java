/*
 * Asks the website for a member's game status by POST with no parameter map, and reports the
 * parsed result code and message to a listener. send() builds a WebsiteJsonObjectRequest and
 * queues it on ServiceRegistry's data service. The Volley success or error callback stores either
 * the JSON response or an error text in fields and then calls the inherited deliver().
 * parserAndTellListener reads those fields in a fixed order: error text first, then an absent or
 * empty response, then the BasicResultParser output. The listener is held weakly, so a collected
 * listener gets no callback.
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
import app.webapi.BasicResultParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CheckMemberGameStatusRequest extends NativeRequest {
    public interface CheckMemberGameStatusListener {
        void onSuccess(int resultCode, String resultMsg);
        void onFailure(String message);
    }

    // strong reference:  to keep it.
    private JsonObjectRequest request = null;

    // weak reference: the listener may be disappeared at anytime due to application state changed.
    private WeakReference<CheckMemberGameStatusListener> listener = null;

    // received response
    private JSONObject response = null;

    private String errorMessage = null;

    public CheckMemberGameStatusRequest(CheckMemberGameStatusListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        CheckMemberGameStatusListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("CheckMemberGameStatusRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text set by errorListener or by send() takes precedence over any stored response.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        // The error callback can leave errorMessage null when there is neither a message nor a
        // network response, and it always nulls response, so that case ends here as an
        // empty-response failure. A JSONObject with zero keys is treated the same way.
        if (response == null || response.length() == 0) {
            tmp.onFailure("CheckMemberGameStatusRequest reqeust has received an empty response.");
            return;
        }

        try{
            BasicResultParser.BasicResult result = new BasicResultParser.BasicResult();
            BasicResultParser.parseResult(response, result);
            tmp.onSuccess(result.resultCode, result.resultMsg);
        }catch (JSONException ex){
            // parse json error, notify failure
            String msg = "got an exception during parsing json object in response:\n" +
                    response.toString();
            tmp.onFailure(msg);
            response = null;
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("CheckMemberGameStatusRequest response :\n" + response);

            CheckMemberGameStatusRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Example: getMessage() returns null and the server answered 503, so the text becomes
            // "Http error code: 503". With no message and no networkResponse the text stays null,
            // because there is no toString fallback here.
            if ((errorMessage == null || errorMessage.isEmpty())&&
                    error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public void send(){
        // With no WebsiteFacade nothing is sent, but the failure still goes through deliver(), so
        // a live listener receives onFailure with this text.
        if (WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at CheckMemberGameStatusRequest.send().";
            deliver();
            return;
        }

        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckMemberGameStatus.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener
          );
        ServiceRegistry.getDataService().add(request);
    }

    /**
     * Cancels the Volley request built by send(). Before send() has built one, this does nothing.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
