/*
 * Posts three client version strings to a logging endpoint and hands the raw JSON reply to a
 * weakly held listener. setParams stores the values. send puts them under fixed keys in a
 * JSON-object POST to the URL from buildUrl and queues it on the shared data service. The Volley
 * callbacks store the reply or an error text and call the inherited deliver();
 * parserAndTellListener then reports the outcome, and terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SetDeviceVersionLogRequest extends NativeRequest
{
    public interface SetDeviceVersionLogListener
    {
        void onError(final String errorMessage);
        void onSuccess(final JSONObject response);
    }

    /**
     * listenerRef is final and is set only here; because it is a weak reference, the caller must
     * keep the listener alive.
     */
    public SetDeviceVersionLogRequest(SetDeviceVersionLogListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Logs and returns without calling deliver, so no callback reaches the listener.
            AppLogger.warn("website is not ready yet at SetDeviceVersionLogRequest.send().");
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        // Values that setParams never set go into the map as null.
        parameters.put("FlashVer", flashVer);
        parameters.put("BrowserName", browserName);
        parameters.put("BrowserVer", browserVer);

        request = new WebsiteJsonObjectRequest(Request.Method.POST, buildUrl(), responseListener, errorListener, parameters, null);
        ServiceRegistry.getDataService().addRequest(request);
    }

    /**
     * Must run before send, because send reads the fields when it builds the map; later calls
     * affect only later sends.
     */
    public void setParams(String flashver, String browserName, String browserVer)
    {
        this.flashVer = flashver;
        this.browserName = browserName;
        this.browserVer = browserVer;
    }


    public void terminate()
    {
        if (request != null)
        {
            request.cancel();
        }
    }

    /**
     * Protected and non-final, so a subclass may override it to change the endpoint; send calls it
     * only after the facade null check.
     */
    protected String buildUrl()
    {
        return WebsiteFacade.getInstance().getValue(1) + "/DataInfo/SetDeviceVersionLog.ashx";
    }

    @Override
    protected void parserAndTellListener()
    {
        // Order of checks: dead listener, then a non-empty error message, then a response. If both
        // error and response are empty, no callback fires.
        SetDeviceVersionLogListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("SetMemberIMInfoRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else if (response != null)
        {
            try
            {
                // No parsing happens here: the reply object itself is passed on.
                listener.onSuccess(response);
            }
            catch (Exception ex)
            {
                // The catch is broad, so any exception thrown from the listener's own onSuccess is
                // turned into an onError call on the same listener.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private WebsiteJsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private String flashVer = null;
    private String browserName = null;
    private String browserVer = null;

    private final WeakReference<SetDeviceVersionLogListener> listenerRef;
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(final JSONObject response)
        {
            AppLogger.debug("SetDeviceVersionLogRequest response :\n" + response);
            SetDeviceVersionLogRequest.this.response = response;
            SetDeviceVersionLogRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty())
            {
                // After this fallback the text is never empty, so an error callback always ends in
                // onError.
                errorMessage = error.toString();
            }
            SetDeviceVersionLogRequest.this.response = null;
            SetDeviceVersionLogRequest.this.deliver();
        }
    };

}
