/*
 * Calls a close endpoint on the website, optionally for one game, and reports a result code and
 * message to a weakly held listener. setParameter may store a game id before send. send posts a
 * JSON-object request, adding a GameID parameter only when the id is not -1, and queues it on the
 * shared data service. The Volley callbacks store the JSON reply or an error text and call the
 * inherited deliver(); parserAndTellListener then picks a recorded error, an empty reply or the
 * parsed result, in that order.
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
import app.webapi.CloseApiResultParser;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CloseAPIRequest extends NativeRequest
{
    public interface CloseAPIListener
    {
        void onError(final String errorMessage);

        void onSuccess(final int resultCode, final String resultMsg);
    }

    /**
     * Weak reference only: the caller must keep the listener alive itself, or the reply is logged
     * and dropped.
     */
    public CloseAPIRequest(CloseAPIListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        CloseAPIListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("CloseAPIRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else
        {
            // JSONObject.length() counts keys, so a reply of {} lands here too. When the error
            // listener found neither a message nor a network response, both fields are empty, and
            // this error is what the listener gets.
            if ((null == response) || response.length() == 0)
            {
                listener.onError("CloseAPIRequest reqeust has received an empty response.");
            }
            else
            {
                try
                {
                    CloseApiResultParser.ResultCodeResult result = new CloseApiResultParser.ResultCodeResult();
                    // Parsing fills the result in place; a JSONException from it becomes onError
                    // with the raw reply and clears the stored reply.
                    CloseApiResultParser.parseResponse(response, result);

                    listener.onSuccess(result.resultCode, result.resultMsg);
                }
                catch (JSONException ex)
                {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        }
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Rather than returning silently, the not-ready case records an error and goes through
            // deliver like a network failure, with no request queued.
            errorMessage = "website is not ready yet at CloseAPIRequest.send().";
            deliver();
            return;
        }
        else
        {
            //if game id is set.
            if(gameId != -1)
            {
                Map<String, Object> params = new HashMap<>();
                params.put("GameID", gameId);

                // Example: after setParameter(42) the body carries GameID 42; with the default -1
                // the else branch sends no parameters.
                request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CloseAPI.ashx",
                        responseListener, errorListener, params, null);
            }
            else
            {
                request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CloseAPI.ashx",
                        responseListener, errorListener);
            }

            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate()
    {
        // Does nothing when send never queued a request, including the not-ready case.
        if (request != null)
        {
            request.cancel();
        }
    }

    public void setParameter(int gameId)
    {
        this.gameId = gameId;
    }

    private WeakReference<CloseAPIRequest.CloseAPIListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private AesCipher unusedCipher = null;
    /**
     * -1 means no game id; any other value, including 0, is sent.
     */
    private int gameId = -1;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(final JSONObject response)
        {
            AppLogger.debug("CloseAPIRequest response :\n" + response);
            CloseAPIRequest.this.response = response;
            CloseAPIRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // There is no toString fallback here. With neither a message nor a network response
            // the text stays null or empty, so parserAndTellListener reports the empty-response
            // error instead.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            CloseAPIRequest.this.response = null;
            CloseAPIRequest.this.deliver();
        }
    };
}
