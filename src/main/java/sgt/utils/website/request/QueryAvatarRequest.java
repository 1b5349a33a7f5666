/*
 * Asks the website for avatar data on a list of room members and returns a parsed list of
 * RoomAvatars to a listener. setParameter stores the member list, and send turns it into POST
 * parameters and queues the request. Errors found while building the parameters or reaching the
 * server, and a missing facade, are all recorded in errorMessage. Each of these, like a reply,
 * reaches the listener through deliver() and parserAndTellListener.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.RoomMemberApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class QueryAvatarRequest extends NativeRequest
{
    public interface QueryAvatarListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(List<RoomMemberApi.RoomAvatars> roomInfo);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    private WeakReference<QueryAvatarListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * The members to look up; putRoomMembers reads it in send, so set it first.
     */
    private List<RoomMemberApi.RoomMemberRequest> avatarList = null;

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("QueryAvatarRequest response :\n" + response.toString());
            // Stores the reply before deliver() so parserAndTellListener can parse it.
            QueryAvatarRequest.this.response = response;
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
            // Final fallback: when neither a message nor a status code is available, the error's
            // toString() is used, so the text is never empty.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public QueryAvatarRequest(QueryAvatarListener listener1)
    {
        super(false);

        listener = new WeakReference<QueryAvatarListener>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        QueryAvatarListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("QueryAvatarRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text first; if there is no error and the reply is null, no callback fires at all.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(response != null)
        {
            try {
                // parseRoomMembers returns the list directly; a JSONException from it is reported
                // together with the raw reply.
                List<RoomMemberApi.RoomAvatars> result =
                        RoomMemberApi.parseRoomMembers(response);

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

        // Logs the detailed warning but gives the listener only a short message.
        if(website == null)
        {
            AppLogger.warn("website is not ready yet at QueryAvatarRequest.send().");
            errorMessage = "website is not ready yet.";
            deliver();
        }
        else
        {
            // The try covers building the parameters as well as queueing, so a JSONException from
            // putRoomMembers stops the request before it is queued.
            try {
                HashMap<String, Object> params = new HashMap<>();
                RoomMemberApi.putRoomMembers(params, avatarList);

                request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                        1) + "/MobileApp/QueryAvatar.ashx",
                        successListener, errorListener, params, null);
                ServiceRegistry.getDataService().addRequest(request);
            }
            catch (JSONException e) {
                e.printStackTrace();
                // Reports bad parameters to the listener through the same deliver path as a
                // network error.
                errorMessage = "sending request with invalid parameters.";
                deliver();
            }
        }
    }

    /**
     * Cancels the request if one was queued; after a failed send the field is still null, and this
     * does nothing.
     */
    public void terminate()
    {
        if(request != null)
            request.cancel();
    }

    /**
     * Stores the caller's list as given; it is read only when send runs.
     */
    public void setParameter(List<RoomMemberApi.RoomMemberRequest> avatarList) {
        this.avatarList = avatarList;
    }
}
