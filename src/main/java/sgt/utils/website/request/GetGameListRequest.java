/*
 * Requests the game list for one game type. send POSTs the point type to a fixed path under
 * getValue(1) and expects a JSON object. The listeners store either that object or an error text
 * and then call deliver(). parserAndTellListener first passes the raw text to onRawResponse, then
 * fills a GameListResult through GetGameList.parseGameList and calls onResponse4; an error, an
 * empty object or a parse failure goes to onError4 instead. NativeCallback passes only the
 * games1To1 list on to native code.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetGameList;
import sgt.utils.website.internal.ServiceRegistry;

public class GetGameListRequest extends NativeRequest
{
    //<editor-fold desc="public interface">
    public interface Callback {
        void onError4(final String errorMessage);
        void onResponse4(final GetGameList.GameListResult result);
        void onRawResponse(final String response);
    }
    //</editor-fold>

    //<editor-fold desc="private properties">
    private JsonObjectRequest request = null;
    private JSONObject responseObject = null;
    private String errorMessage = null;
    private Callback listener = null;

    /**
     * Stays 0 unless setParameter runs before send.
     */
    private int gameType;
    //</editor-fold>

    public GetGameListRequest(Callback listener1) {
        super(false);
        this.listener = listener1;
    }

    //<editor-fold desc="request">
    //<editor-fold desc="create sending request">
    public void send() {
        final WebsiteFacade website = WebsiteFacade.getInstance();
        // Without the facade, nothing is queued and no callback is made.
        if (website == null) {
            AppLogger.warn("website is not ready yet at GetGameListRequest.send().");
            return;
        }

        final HashMap<String, Object> requestParams = new HashMap<String, Object>();
        // gameType reaches the request only through putPointType, which decides the field name.
        GetGameList.putPointType(requestParams, gameType);
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)+"/MobileApp/GetGameList.ashx",
                successListener,
                errorListener,
                requestParams,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    public void setParameter(int gameType) {
        this.gameType = gameType;
    }
    //</editor-fold>

    //<editor-fold desc="response handling">
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetGameListRequest response :\n" + response);

            responseObject = response;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // There is no fallback to the error's own text here. An error with neither a message
            // nor a network response therefore leaves errorMessage null, and because
            // responseObject was cleared, it is reported as an empty response.
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            responseObject = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        // Only a non-empty message counts as an error; otherwise the stored object is checked.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
            listener.onError4(errorMessage);
        } else {
            // A null object, or one with no keys, is reported as an error and not parsed.
            if ((responseObject == null) || (responseObject.length() == 0)) {
                listener.onError4("GetGameListRequest reqeust has received an empty response.");
            } else {
                try {
                    // The raw text is sent before parsing, so onRawResponse fires even when
                    // parseGameList then throws.
                    listener.onRawResponse(responseObject.toString());

                    GetGameList.GameListResult result = new GetGameList.GameListResult();

                    GetGameList.parseGameList(responseObject, result);

                    listener.onResponse4(result);
                } catch (JSONException e) {
                    listener.onError4("got an exception during parsing json object in response:\n" + responseObject.toString());
                    // The failed object is dropped after the error is reported.
                    responseObject = null;
                }
            }
        }
    }
    //</editor-fold>

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    //</editor-fold>

    //<editor-fold desc="native purpose">
    private GetGameListRequest() {
        // Not called in this class. It passes true to the superclass and routes results through
        // NativeCallback.
        super(true);
        listener = new GetGameListRequest.NativeCallback();
    }
    private native void onError(String errorMessage);
    private native void onResponse(final List<GetGameList.ResponseData> results);

    /**
     * Only games1To1 reaches native code, and the raw text is ignored. Unlike the callbacks in the
     * other requests here, nothing that the native methods throw is caught.
     */
    protected class NativeCallback implements GetGameListRequest.Callback
    {
        @Override
        public void onError4(final String errorMessage) {
            onError(errorMessage);
        }

        @Override
        public void onResponse4(final GetGameList.GameListResult results) {
            onResponse(results.games1To1);
        }

        @Override
        public void onRawResponse(final String responseBody) {

        }
    }
    //</editor-fold>
}
