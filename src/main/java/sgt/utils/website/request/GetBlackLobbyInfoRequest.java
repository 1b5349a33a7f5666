/*
 * Posts to the website's GetBlackLobbyInfo endpoint and reports the parsed result through a weakly
 * held Listener. send() builds the request from the facade's base value. The two Volley callbacks
 * store either the reply or an error message in fields and then call deliver().
 * parserAndTellListener later reads those fields to choose between onResponse and onError.
 * terminate() cancels a request that is in flight.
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
import app.webapi.BlackLobbyParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Asks whether the VIP black lobby is shown to this member. Every outcome, including an unready
 * website, reaches the listener.
 */
public class GetBlackLobbyInfoRequest extends NativeRequest {
    @Override
    protected void parserAndTellListener() {
        Listener caller = listener.get();
        if (caller == null)
        {
            AppLogger.warn("GetBlackLobbyInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // The checks run in order: a stored error first, then a missing or empty reply, then
        // parsing. For example, a Volley error with no message and no networkResponse leaves
        // errorMessage null. It then reaches the second branch and is reported as an empty
        // response.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            caller.onError(errorMessage);
        }
        else if (response == null || response.length() == 0)
        {
            caller.onError("GetBlackLobbyInfoRequest request has received an empty response.");
        }
        else
        {
            try
            {
                BlackLobbyParser.Result result = new BlackLobbyParser.Result();
                BlackLobbyParser.parseResult(response, result);
                caller.onResponse(result);
            }
            catch (JSONException ex)
            {
                caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Drops the reply that failed to parse, so it is not kept on this object.
                response = null;
            }
        }
    }

    public GetBlackLobbyInfoRequest(Listener caller) {
        super(false);
        // The caller is held weakly, so this pending request does not keep it alive. If the caller
        // is collected, results are dropped with a warning.
        listener = new WeakReference<Listener>(caller);
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            errorMessage = "website is not ready yet at GetBlackLobbyInfoRequest.send().";
            // With no website facade, no request is built, and deliver() runs at once with only
            // errorMessage set.
            deliver();
        }
        else
        {
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetBlackLobbyInfo.ashx",
                    responseListener,
                    errorListener
            );
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate() {
        // There is nothing to cancel before send() has built a request, or when the website was
        // not ready.
        if (request != null) request.cancel();
    }

    public interface Listener {
        void onResponse(BlackLobbyParser.Result result);
        void onError(String message);
    }

    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.debug("GetBlackLobbyInfoRequest response :\n" + response);

                GetBlackLobbyInfoRequest.this.response = response;
                deliver();
            }
        };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = error.getMessage();
                if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
                {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
                response = null;
                deliver();
            }
        };
}
