/*
 * Fetches consultation info from the website with a parameterless POST and hands the parsed
 * DataResult to a weakly held listener. send queues a JSON-object request on the shared data
 * service. The Volley callbacks store the reply or an error text and call the inherited deliver().
 * parserAndTellListener then reports, in order, a recorded error, an empty reply or the parsed
 * data, and terminate cancels the queued request.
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
import app.webapi.DataResultParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetCSConsultationInfoRequest extends NativeRequest
{
    public interface GetCSConsultationInfoListener
    {
        void onError(final String errorMessage);
        void onSuccess(DataResultParser.DataResult data);
    }

    /**
     * Only a weak reference is kept, so the caller has to hold the listener until the reply
     * arrives.
     */
    public GetCSConsultationInfoRequest(GetCSConsultationInfoListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetCSConsultationInfoListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("GetCSConsultationInfoRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else
        {
            // Catches both a null reply and {} (no keys). A failure with neither a message nor a
            // network response also ends here, because the error listener leaves the text empty
            // and the reply null.
            if((null == response) || response.length() == 0)
            {
                listener.onError("GetCSConsultationInfoRequest request has received an empty response.");
            }
            else
            {
                try
                {
                    DataResultParser.DataResult dataResult = new DataResultParser.DataResult();
                    // parseDataResult fills dataResult in place; on a JSONException the listener
                    // gets the raw reply in onError, and the stored reply is cleared.
                    DataResultParser.parseDataResult(response, dataResult);
                    listener.onSuccess(dataResult);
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
            // Logs and returns without calling deliver, so the listener gets no callback and no
            // request exists for terminate.
            AppLogger.warn("website is not ready yet at GetCSConsultationInfoRequest.send().");
            return;
        }

        // The body carries no parameters; the URL is the getValue(1) string plus the endpoint
        // path.
        request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetCSConsultationInfo.ashx", responseListener, errorListener);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate()
    {
        // No-op until send has queued a request.
        if (request != null)
        {
            request.cancel();
        }
    }

    private WeakReference<GetCSConsultationInfoListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(final JSONObject response)
        {
            AppLogger.debug("GetCSConsultationInfoRequest response :\n" + response);
            GetCSConsultationInfoRequest.this.response = response;
            GetCSConsultationInfoRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Example: a 404 reply with no message records "Http error code: 404".
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            GetCSConsultationInfoRequest.this.response = null;
            GetCSConsultationInfoRequest.this.deliver();
        }
    };
}
