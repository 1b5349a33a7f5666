/*
 * Fetches floating-button icon data from the website with a POST and passes the parsed
 * IconListResult to a listener. setParameter supplies the platform and version, and send adds them
 * to the body and queues the request. The success or error callback records the reply or an error
 * text and calls deliver(). parserAndTellListener then reports either the error or the parsed
 * result. If the website facade is missing, send records an error and calls deliver() itself, so
 * the listener still gets an onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.IconListApi;

import java.util.HashMap;

import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetFloatButtonInfoRequest extends NativeRequest
{
    public interface GetFloatButtonInfoListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(IconListApi.IconListResult result);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    /**
     * A plain reference, unlike the weak ones in the sibling requests, so the listener stays
     * reachable for as long as this request does.
     */
    private GetFloatButtonInfoListener listener= null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private String platform = null;
    private String version = null;

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetFloatButtonInfoRequest response : \n" + response);
            GetFloatButtonInfoRequest.this.response = response;
            // Clears any earlier error text, because parserAndTellListener checks errorMessage
            // before it looks at the response.
            errorMessage = null;
            deliver();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public GetFloatButtonInfoRequest(GetFloatButtonInfoListener listener1)
    {
        super(false);

        listener = listener1;
    }

    @Override
    protected void parserAndTellListener()
    {
        // This class has no separate empty-response branch; a null or empty reply reaches the
        // parser, and whatever that does decides the outcome.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else
        {
            // Catches any Exception, not only JSONException, so every parsing failure becomes an
            // onError carrying the raw reply.
            try {
                IconListApi.IconListResult result =
                        new IconListApi.IconListResult();
                IconListApi.parseIconList(response, result);

                // tell the caller last request has completed
                listener.onSuccess(result);
            } catch (Exception exception) {
                listener.onError("got an exception during parsing json object in response:\n" +
                    response);
                response = null;
            }
        }
    }

    public void send()
    {
        // Stores an error and delivers it at once, so the caller is told even though nothing is
        // sent.
        if(WebsiteFacade.getInstance() == null)
        {
            errorMessage = "website is not ready yet at GetFloatButtonInfoRequest.send().";
            deliver();
        }
        else
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            IconListApi.putIconListParams(params, platform, version);

            // The base string comes from WebsiteFacade.getValue with key 8, not the key 1 used by
            // most sibling requests.
            request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    8)+"/FloatingButton.ashx",
                    successListener, errorListener, params, null);

            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * Must be called before send; otherwise both values are null when putIconListParams builds the
     * body.
     */
    public void setParameter(String platform, String version) {
        this.platform = platform;
        this.version = version;
    }

    public void terminate()
    {
        if(request != null)
            request.cancel();
    }
}
