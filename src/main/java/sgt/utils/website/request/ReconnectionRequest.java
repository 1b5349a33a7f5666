/*
 * Calls the website's reconnection endpoint and passes the parsed game group list to a listener.
 * When a facade exists, send queues a WebsiteJsonObjectRequest with no parameters; otherwise it
 * only logs. The Volley callbacks store the JSON reply or an error text and call deliver.
 * parserAndTellListener reports the error or parses the reply with GameGroupListApi.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GameGroupListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ReconnectionRequest extends NativeRequest
{
    /**
     * Held directly, not through a WeakReference, so this request keeps the listener reachable;
     * the null check below only catches a null given to the constructor.
     */
    private ReconnectionListener listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public interface ReconnectionListener
    {
        public void onSuccess(int errCode, String errMsg, List<GameGroupListApi.GameGroup> groups);
        public void onFailure(String error);
    }

    public ReconnectionRequest(ReconnectionListener l)
    {
        super(false);
        listener = l;
    }

    @Override
    protected void parserAndTellListener()
    {
        if (listener == null)
        {
            AppLogger.warn("ReconnectionRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error is reported first; with neither an error nor a reply, nothing is called.
        if (errorMessage != null && errorMessage.length()>0)
            listener.onFailure(errorMessage);
        else if (response != null)
        {
            try
            {
                GameGroupListApi.GameGroupListResult ggl = new GameGroupListApi.GameGroupListResult();
                // parseResponse fills ggl in place; its result code, message and groups go to
                // onSuccess unchanged.
                GameGroupListApi.parseResponse(response, ggl);
                listener.onSuccess(ggl.resultCode, ggl.resultMsg, ggl.groups);
            }
            catch (JSONException e)
            {
                listener.onFailure("got an exception during parsing json object in response:\n"+response.toString());
                // The unparsable reply is dropped once it has been reported.
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> responseListener =
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    AppLogger.debug("ReconnectionRequest response :\n" + response);

                    // Stores the reply for parserAndTellListener and hands control to deliver.
                    ReconnectionRequest.this.response = response;
                    ReconnectionRequest.this.deliver();
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The text is taken from Volley's message, else "Http error code: " plus the
                    // status when a reply exists, else error.toString(), so it is never left empty
                    // when delivered.
                    ReconnectionRequest.this.errorMessage = error.getMessage();
                    if( (ReconnectionRequest.this.errorMessage == null || ReconnectionRequest.this.errorMessage.isEmpty())
                            && error.networkResponse != null )
                        ReconnectionRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( ReconnectionRequest.this.errorMessage == null || ReconnectionRequest.this.errorMessage.isEmpty() )
                        ReconnectionRequest.this.errorMessage = error.toString();

                    // The reply is cleared so only the error is reported.
                    ReconnectionRequest.this.response = null;
                    ReconnectionRequest.this.deliver();
                }
            };

    public void send()
    {
        // Without a facade only a warning is logged and the listener hears nothing.
        if( WebsiteFacade.getInstance() != null )
        {
            // The four-argument constructor is used, so the request carries no parameter map and
            // no cipher of its own.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ReconnectionAPI.ashx",
                    responseListener,
                    errorListener);
            ServiceRegistry.getDataService().add(request);
        }
        else
        {
            AppLogger.warn("website is not ready yet at ReconnectionRequest.send().");
        }
    }

    /**
     * Cancels the queued request; before send it does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }
}
