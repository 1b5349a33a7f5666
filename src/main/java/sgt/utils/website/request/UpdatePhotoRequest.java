/*
 * Uploads photo data by posting it to UpdatePhoto.ashx and reports the server's result code and
 * message to a weakly held listener. setParameter stores the data, and send builds the params
 * through PicUrlApi.fillParams and queues a WebsiteJsonObjectRequest. If the facade is missing,
 * send records an error and delivers it right away. Both Volley callbacks fill the fields that
 * parserAndTellListener reads before it calls onError or onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.PicUrlApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class UpdatePhotoRequest extends NativeRequest
{
    /**
     * Weak so an upload in flight does not keep its listener alive; a collected listener gets a
     * warning and no callback.
     */
    private WeakReference<UpdatePhotoListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Passed to PicUrlApi.fillParams in send; it is null unless setParameter is called first.
     */
    private String photoData = null;

    public UpdatePhotoRequest(UpdatePhotoListener listener)
    {
        super(false);
        listenerRef = new WeakReference<UpdatePhotoListener>(listener);
    }

    public void setParameter(String photoData)
    {
        this.photoData = photoData;
    }

    @Override
    protected void parserAndTellListener()
    {
        UpdatePhotoListener listener = listenerRef.get();
        if (null == listener)
        {
            AppLogger.warn("UpdatePhotoRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (null != errorMessage && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }
        // An empty object counts as failure. Errors that ended with a null message also arrive
        // here, because the error listener cleared response.
        if (null == response || response.length() == 0)
        {
            listener.onError("UpdatePhotoRequest reqeust has received an empty response.");
            return;
        }

        try
        {
            PicUrlApi.PicUrlResult result = new PicUrlApi.PicUrlResult();
            PicUrlApi.parseResponse(response, result);

            // The code and message are passed on as parsed; this method does not inspect them, so
            // any code the server sends reaches onSuccess.
            listener.onSuccess(result.resultCode, result.resultMessage);
        }
        catch (JSONException e)
        {
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Cleared so that a repeated pass reports an empty response instead of parsing again.
            response = null;
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (null == website)
        {
            // Delivered so the listener still gets onError. The return also keeps the later
            // getInstance lookup from running on a null facade.
            errorMessage = "website is not ready yet at UpdatePhotoRequest.send().";
            deliver();
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        PicUrlApi.fillParams(params, photoData);

        String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/UpdatePhoto.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener, params, null);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate()
    {
        // Does nothing until send has queued a request.
        if (null != request)
            request.cancel();
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject responseData)
        {
            AppLogger.debug("UpdatePhotoRequest response :\n" + responseData);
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
            // Errors with no text and no network response keep a null message and are reported
            // through the empty-response branch.
            if (null == errorMessage ||  errorMessage.isEmpty())
            {
                if (null != error.networkResponse)
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public interface UpdatePhotoListener
    {
        void onSuccess(int resultCode, String resultMessage);
        void onError(String errorMessage);
    }
}
