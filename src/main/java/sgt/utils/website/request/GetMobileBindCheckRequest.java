/*
 * Asks the website for a mobile-binding check and reports the numeric result code to a listener.
 * send takes no parameters and queues a POST with no body map. The Volley callbacks store either
 * the JSON reply or an error text and call deliver(). parserAndTellListener then turns the stored
 * state into onError or onSuccess(resultCode).
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SimpleResultApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetMobileBindCheckRequest extends NativeRequest {
    public interface GetMobileBindCheckListener {
        /**
         * Called when response to this request is sent successfully
         */
        void onSuccess(int resultCode);

        /**
         * Called when the request fails, with an error message (http status code error, exception)
         */
        void onError(String errorMessage);
    }

    /**
     * Weak reference: if the listener is garbage-collected before the reply is parsed, the outcome
     * is only logged.
     */
    private WeakReference<GetMobileBindCheckListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetMobileBindCheckRequest response :\n" + response);
            // Saves the reply for parserAndTellListener; errorMessage is not reset here.
            GetMobileBindCheckRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();
            // Example: a VolleyError with no message and a 500 response produces "Http error code:
            // 500".
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public GetMobileBindCheckRequest(GetMobileBindCheckListener listener1)
    {
        super(false);

        listener = new WeakReference<GetMobileBindCheckListener>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetMobileBindCheckListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("GetMobileBindCheckRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Checked in priority order: first a stored error text, then a null or empty reply, and
        // only then parsing.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(response == null || response.length() == 0)
        {
            treePtr.onError("GetMobileBindCheckRequest request has received an empty response.");
        }
        else
        {
            try {
                // parseSimpleResult fills the holder from the reply; only its resultCode reaches
                // the listener.
                SimpleResultApi.SimpleResult result =
                        new SimpleResultApi.SimpleResult();
                SimpleResultApi.parseSimpleResult(response, result);

                // tell the caller last request has completed
                treePtr.onSuccess(result.resultCode);
            } catch (JSONException exception) {
                treePtr.onError("got an exception during parsing json object in response:\n" +
                        response.toString());
                // Drops the unparsable reply after reporting it.
                response = null;
            }
        }
    }

    public void send()
    {
        // Without a facade, the error is recorded and delivered right away, so the listener hears
        // about it without any network call.
        if(WebsiteFacade.getInstance() == null)
        {
            errorMessage = "website is not ready yet at GetMobileBindCheckRequest.send().";
            deliver();
        }
        else
        {
            // Built with only the two Volley listeners, so no parameter map is posted; the URL is
            // getValue(1) plus the check path.
            request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    1)+"/WebAPI/GetMobileCheck.ashx",
                    successListener, errorListener);

            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * Cancels the in-flight request if there is one; if send never created one, nothing happens.
     */
    public void terminate()
    {
        if(request != null)
            request.cancel();
    }
}
