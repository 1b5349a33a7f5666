/*
 * Posts a title type to the website and returns the reply to a listener as a JSONArray, not a
 * JSONObject. After setParameter, send adds the title type to the body and queues a
 * WebsiteJsonArrayRequest. The Volley callbacks store the array or an error text and call
 * deliver(). parserAndTellListener runs the array through GameIdApi.passArray and hands the result
 * on, or reports the error.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.GameIdApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetTitleDataRequest extends NativeRequest
{
    public interface GetTitleDataListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(JSONArray result);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    private WeakReference<GetTitleDataListener> listener = null;
    /**
     * Array-typed request and reply, matching the JSONArray that the success listener receives.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;
    /**
     * Defaults to 0 if setParameter is never called before send.
     */
    private int titleType;


    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetTitleDataRequest response :\n" + response.toString());
            GetTitleDataRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // A second fallback makes the error text non-empty: a VolleyError with no message and
            // no network response uses its toString().
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public GetTitleDataRequest(GetTitleDataListener listener1)
    {
        super(false);

        listener = new WeakReference<>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetTitleDataListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("GetTitleDataRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // If there is no error text and no stored array, neither callback runs.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(response != null)
        {
            try {
                // GameIdApi.passArray produces the array handed to onSuccess; a JSONException from
                // it is reported with the raw reply.
                JSONArray result =
                        GameIdApi.passArray(response);

                // tell the caller last request has completed
                treePtr.onSuccess(result);
            } catch (JSONException exception) {
                treePtr.onError("got an exception during parsing json object in response:\n" +
                        response.toString());
                response = null;
            }
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();

        // A missing facade only logs a warning; unlike some sibling requests, no error is
        // delivered to the listener.
        if(website == null)
        {
            AppLogger.warn("website is not ready yet at GetTitleDataRequest.send().");
        }
        else
        {
            HashMap<String, Object> params = new HashMap<>();
            // putGameId writes titleType into the map that becomes the POST body.
            GameIdApi.putGameId(params, titleType);

            request = new WebsiteJsonArrayRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    1) + "/MobileApp/GetTitileData.ashx",
                    successListener, errorListener, params, null);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate()
    {
        if(request != null)
            request.cancel();
    }

    /**
     * Stores the title type that send posts; call it before send.
     */
    public void setParameter(int titleType)
    {
        this.titleType = titleType;
    }
}
