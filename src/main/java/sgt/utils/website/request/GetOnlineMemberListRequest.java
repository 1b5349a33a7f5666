/*
 * Fetches the list of online members with a POST that has no parameters and gives the parsed
 * GameBase list to a listener held weakly. send builds a WebsiteJsonArrayRequest through its
 * four-argument constructor and queues it on the data service. The callbacks store the JSONArray
 * or an error text and call deliver(). parserAndTellListener turns that state into onResult or
 * onError. Unlike a silent early return, a facade that is not ready is reported to the listener as
 * an error through the same deliver path.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLogger;
import app.webapi.MemberListApi;
import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameBase;

public final class GetOnlineMemberListRequest extends NativeRequest {

    /**
     * The listener is held weakly; if it has been collected by delivery time, the outcome is
     * logged and discarded.
     */
    private WeakReference<OnlineMemberListListener> listenerRef = null;

    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    /**
     * Listener for receiving server's response
     */
    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetOnlineMemberListRequest response :\n" + response.toString());
            GetOnlineMemberListRequest.this.response = response;
            deliver();
        }
    };

    /**
     * Error listener
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error text is built from the VolleyError message, then the HTTP status, then
            // error.toString(). A status of 401 with no message gives "Http error code: 401".
            GetOnlineMemberListRequest.this.errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                GetOnlineMemberListRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                GetOnlineMemberListRequest.this.errorMessage = error.toString();
            }
            // Nulling the array keeps an earlier reply from being parsed alongside this error.
            response = null;
            deliver();
        }
    };

    /**
     * Class constructor, creating weak references to listener
     *
     * @param listener
     */
    public GetOnlineMemberListRequest(OnlineMemberListListener listener) {
        super(false);
        listenerRef = new WeakReference<OnlineMemberListListener>(listener);
    }

    /**
     * Parses the response and notifies the listener.
     */
    @Override
    protected void parserAndTellListener() {
        OnlineMemberListListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetOnlineMemberListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text is checked before the array, so a set error always goes to onError.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else {
            // A null array with no error produces no callback.
            if (response != null) {
                try {
                    // A JSONException from parseMembers is printed, reported through onError with
                    // the raw array text, and the stored array is cleared.
                    List<GameBase> online = MemberListApi.parseMembers(response);
                    listener.onResult(online);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        }
    }

    /**
     * Cancels the pending request.
     */
    public void terminate() {
        // Has no effect until send has created the request.
        if (request != null) {request.cancel();}
    }

    /**
     * Sends the request; reports an error to the listener if the website is not ready.
     */
    public void send() {

        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Instead of returning silently, this stores an error and delivers it, so the listener
            // receives onError with this text and no request is created.
            errorMessage = "website is not ready yet at GetOnlineMemberListRequest.send().";
            deliver();
            return;
        }

        // The four-argument constructor passes no post data and no cipher.
        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetOnlineMemberList.ashx",
                successListener,
                errorListener
        );
        ServiceRegistry.getDataService().addRequest(request);
    }

    /**
     * Listener for GetOnlineMemberListRequest
     */
    public interface OnlineMemberListListener {
        /**
         * onResult
         *
         * @param onlineMembers
         */
        void onResult(List<GameBase> onlineMembers);

        /**
         * onError
         *
         * @param cause  String
         */
        void onError(String cause);
    }
}
