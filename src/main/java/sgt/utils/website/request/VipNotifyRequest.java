/*
 * Requests a URL result from the VIPNotify event handler and reports it to a weakly held listener.
 * send() builds a POST JSON request whose base comes from the facade's getValue(8). When the
 * WebsiteFacade is missing, it instead stores an error and delivers straight away. The callbacks
 * store the JSON response or an error message and call deliver(). parserAndTellListener, declared
 * first in the class, turns that state into onError or into onResult carrying a UrlResult from
 * UrlResultParser.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.JsonObjectRequest;
import app.webapi.UrlResultParser;
import app.webapi.UrlResultParser.UrlResult;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class VipNotifyRequest extends NativeRequest {
    @Override
    protected void parserAndTellListener() {
        // The listener is weakly held; if it has been collected, the outcome is only logged.
        VipNotifyListener caller = listener.get();
        if (caller == null)
        {
            AppLogger.warn("VipNotifyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error message is reported before anything else.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            caller.onError(errorMessage);
        }
        else if (response == null || response.length() == 0)
        {
            // Reached for a missing object or one with no keys, since length() counts keys, so {}
            // lands here. It is also reached after a Volley error with no message and no network
            // response.
            caller.onError("VipNotifyRequest request has received an empty response.");
        }
        else
        {
            try
            {
                UrlResult result = new UrlResult();
                // A missing or mistyped field raises a JSONException, which the catch below
                // reports through onError.
                UrlResultParser.parseUrlResult(response, result);
                caller.onResult(result);
            }
            catch (JSONException ex)
            {
                caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Clears the response so the same bad object is not reported again.
                response = null;
            }
        }
    }

    // -- public methods
    // --------------------------------------------------
    public VipNotifyRequest(VipNotifyListener caller) {
        super(false);
        listener = new WeakReference<VipNotifyListener>(caller);
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Goes through deliver() so the listener still receives onError.
            errorMessage = "website is not ready yet at VipNotifyRequest.send().";
            deliver();
        }
        else
        {
            // The base comes from getValue(8), and no parameter map is passed.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(8) + "/Event/GetData/VIPNotify.ashx",
                    responseListener,
                    errorListener
            );
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate() {
        // Does nothing if send() took the missing-facade branch or was never called.
        if (request != null) request.cancel();
    }

    // -- public definitions
    // --------------------------------------------------
    public interface VipNotifyListener {
        void onResult(UrlResult result);
        void onError(String message);
    }

    // -- private definitions
    // --------------------------------------------------
    private WeakReference<VipNotifyListener> listener = null;
    /**
     * Held only so terminate() can cancel it.
     */
    private JsonObjectRequest request = null;

    private JSONObject response                    = null;
    private String errorMessage                    = null;

    // -- request response listener
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.debug("VipNotifyRequest response :\n" + response);

                // The object is stored unparsed; parsing waits for parserAndTellListener.
                VipNotifyRequest.this.response  = response;
                deliver();
            }
        };

    // -- request error listener
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = error.getMessage();
                // Falls back to a message built from networkResponse.statusCode only when the error has no
                // message and a network response exists.
                if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
                {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
                // Drops any earlier response so the empty-response branch catches an error that
                // has no message.
                response = null;
                deliver();
            }
        };
}
