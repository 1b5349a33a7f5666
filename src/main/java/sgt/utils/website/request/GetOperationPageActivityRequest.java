/*
 * Fetches the sidebar configuration from MainSetting.ashx, under the prefix returned by
 * getValue(8), and reports the parsed SidebarConfig to a weakly held listener. send posts with no
 * parameters. If the facade is missing, send records an error and delivers it. Both Volley
 * callbacks store their outcome in the fields and call deliver. parserAndTellListener then calls
 * onError or onSuccess exactly once while the listener is still alive.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SidebarConfigApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetOperationPageActivityRequest extends NativeRequest
{
    /**
     * Held weakly so the request does not extend the listener's lifetime; a collected listener
     * gets a warning and no callback.
     */
    private WeakReference<GetOperationPageActivityListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GetOperationPageActivityRequest(GetOperationPageActivityListener listener)
    {
        super(false);
        listenerRef = new WeakReference<GetOperationPageActivityListener>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetOperationPageActivityListener listener = listenerRef.get();
        if (null == listener)
        {
            AppLogger.warn("GetOperationPageActivityRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (null != errorMessage && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }
        // An object with no keys is reported as empty. Errors that ended with a null message also
        // land here, since response was cleared.
        if (null == response || response.length() == 0)
        {
            listener.onError("GetOperationPageActivityRequest request has received an empty response.");
            return;
        }

        try
        {
            SidebarConfigApi.SidebarConfig sidebarConfig = new SidebarConfigApi.SidebarConfig();
            SidebarConfigApi.parseSidebarConfig(response, sidebarConfig);

            listener.onSuccess(sidebarConfig);
        }
        catch (JSONException e)
        {
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Resetting the field makes any repeated pass report an empty response instead of
            // parsing again.
            response = null;
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (null == website)
        {
            // Routed through deliver so the listener still hears onError. The return also avoids
            // the second getInstance lookup below while the facade is null.
            errorMessage = "website is not ready yet at GetOperationPageActivityRequest.send().";
            deliver();
            return;
        }

        // Unlike the other requests here, the URL prefix comes from getValue(8).
        String url = WebsiteFacade.getInstance().getValue(8) + "/MainSetting.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate()
    {
        // Only cancels when send got as far as building the request.
        if (null != request)
            request.cancel();
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject responseData)
        {
            AppLogger.debug("GetOperationPageActivityRequest response :\n" + responseData);
            response = responseData;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // If there is no exception text and no network response, errorMessage stays null and
            // the failure shows up as the empty-response error.
            if (null == errorMessage ||  errorMessage.isEmpty())
            {
                if (null != error.networkResponse)
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public interface GetOperationPageActivityListener
    {
        void onSuccess(SidebarConfigApi.SidebarConfig result);
        void onError(String errorMessage);
    }
}
