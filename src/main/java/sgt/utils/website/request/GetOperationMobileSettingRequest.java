/*
 * Loads the operation mobile settings from GetOperationMobileSetting.ashx and reports them to a
 * weakly held listener as an ItemLinkResult. send posts with no parameters. If the facade is
 * missing, send records an error and calls deliver straight away. The Volley callbacks store the
 * JSONObject or an error message and call deliver. parserAndTellListener then checks, in order,
 * for a collected listener, an error, an empty object and a parse failure before it calls
 * onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ItemLinkApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetOperationMobileSettingRequest extends NativeRequest
{
    /**
     * A weak reference lets the listener be collected while the request is still in flight; its
     * result is then logged and dropped.
     */
    private WeakReference<GetOperationMobileSettingListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GetOperationMobileSettingRequest(GetOperationMobileSettingListener listener)
    {
        super(false);
        listenerRef = new WeakReference<GetOperationMobileSettingListener>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetOperationMobileSettingListener listener = listenerRef.get();
        if (null == listener)
        {
            AppLogger.warn("GetOperationMobileSettingRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (null != errorMessage && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }
        // An empty object counts as a failure. This branch also reports errors that left
        // errorMessage null, because the error listener clears response.
        if (null == response || response.length() == 0)
        {
            listener.onError("GetOperationMobileSettingRequest request has received an empty response.");
            return;
        }

        try
        {
            ItemLinkApi.ItemLinkResult successResult = new ItemLinkApi.ItemLinkResult();
            ItemLinkApi.parseItemLinks(response, successResult);

            listener.onSuccess(successResult);
        }
        catch (JSONException e)
        {
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Clearing the field means a repeated pass reports the empty-response error instead of
            // parsing again.
            response = null;
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (null == website)
        {
            // The error goes through deliver so the listener still gets onError. The return also
            // keeps the second getInstance call below from running while the facade is null.
            errorMessage = "website is not ready yet at GetOperationMobileSettingRequest.send().";
            deliver();
            return;
        }

        String url = WebsiteFacade.getInstance().getValue(1) + "/WebAPI/GetOperationMobileSetting.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate()
    {
        // Does nothing before send has queued a request.
        if (null != request)
            request.cancel();
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject responseData)
        {
            AppLogger.debug("GetOperationMobileSettingRequest response :\n" + responseData);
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
            // If there is no message and no network response, errorMessage stays null and the
            // failure surfaces as the empty-response error.
            if (null == errorMessage ||  errorMessage.isEmpty())
            {
                if (null != error.networkResponse)
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public interface GetOperationMobileSettingListener
    {
        void onSuccess(ItemLinkApi.ItemLinkResult result);
        void onError(String errorMessage);
    }
}
