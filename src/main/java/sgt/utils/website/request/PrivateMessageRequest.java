/*
 * Sends a list of JSON objects to the website's private-message endpoint and reports the parsed
 * ResultInfo to a listener. setParameter stores the list, and send packs it into the POST body and
 * queues the request. The Volley callbacks record the JSON reply or an error text and call
 * deliver(). parserAndTellListener turns that state into one onError or onSuccess. A missing
 * website facade is reported through the same deliver path.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.JsonDataApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class PrivateMessageRequest extends NativeRequest
{
    public interface PrivateMessageListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(JsonDataApi.ResultInfo result);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    private WeakReference<PrivateMessageListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Set by setParameter and passed unchanged to putDataArray in send; null until setParameter is
     * called.
     */
    private List<JSONObject> parameters;

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("PrivateMessageRequest response :\n" + response);
            // Stores the reply for the parsing step before deliver() runs.
            PrivateMessageRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Example: no message and a 403 response gives "Http error code: 403"; with neither,
            // the text stays null or empty.
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public PrivateMessageRequest(PrivateMessageListener listener1)
    {
        super(false);

        listener = new WeakReference<PrivateMessageListener>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        PrivateMessageListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("PrivateMessageRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text wins over any reply, and a null or empty reply is reported as an error
        // before any parsing.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(response == null || response.length() == 0)
        {
            treePtr.onError("PrivateMessageRequest has received an empty response.");
        }
        else
        {
            try {

                // parseResult fills a fresh ResultInfo, which is passed to onSuccess as a whole.
                JsonDataApi.ResultInfo result =
                        new JsonDataApi.ResultInfo();
                JsonDataApi.parseResult(response, result);

                // tell the caller last request has completed
                treePtr.onSuccess(result);
            } catch (JSONException exception) {
                    treePtr.onError("got an exception during parsing request from a json string -\n" +
                    response);
            }
        }
    }

    public void send()
    {
        if(WebsiteFacade.getInstance() == null)
        {
            // Records the error and delivers it immediately, so the caller learns that nothing was
            // sent.
            errorMessage = "website is not ready yet at PrivateMessageRequest.send().";
            deliver();
        }
        else
        {
            HashMap<String, Object> params = new HashMap<>();
            // putDataArray places the stored list into the map that becomes the POST body.
            JsonDataApi.putDataArray(params, parameters);

            // The URL base comes from getValue with key 6, followed by the private-message path.
            request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    6) + "/api/Message/PrivateMessage",
                    successListener, errorListener, params, null);

            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * Cancels the queued request if send created one; before send the field is null and nothing
     * happens.
     */
    public void terminate()
    {
        if(request != null) {
               request.cancel();
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so changes to it before send affect what is
     * posted.
     */
    public void setParameter (List<JSONObject> parameters) {
        this.parameters = parameters;
    }
}
