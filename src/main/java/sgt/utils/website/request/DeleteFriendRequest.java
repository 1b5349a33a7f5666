/*
 * Sends a POST that asks the website to delete a friend, then reports the outcome to a listener.
 * The caller builds the object with a listener, calls setParameter, then calls send. send packs
 * the user id, operation type and friend sid into the request body and queues the request with the
 * data service. The Volley success or error callback stores the response or an error text and
 * calls the inherited deliver(). parserAndTellListener then turns that stored state into a single
 * onSuccess or onError call.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.FriendStatusParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Sending a request to delete a friend.
 */
public final class DeleteFriendRequest extends NativeRequest
{
    /**
     * Callback contract: onSuccess receives the "ResultCode" and "FriendSid" fields of the JSON
     * reply, and onError receives a readable message.
     */
    public interface DeleteFriendListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(int resultCode, String friendsSid);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    /**
     * Held weakly so a pending request does not keep its listener alive; if the listener has been
     * collected by the time the result is parsed, the result is dropped with a warning.
     */
    private WeakReference<DeleteFriendListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * These three values are written by setParameter and read only in send, so setParameter must
     * come first or the defaults (0, 0, null) are sent.
     */
    private int userId = 0;
    private int operationType = 0;
    private String friendSid = null;

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("DeleteFriend response : \n" + response);
            // The reply is stored on the outer object before deliver() so that the parsing step
            // can read it.
            DeleteFriendRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to the HTTP status when Volley gives no message, e.g. a null message with
            // a 404 response becomes "Http error code: 404"; with no network response the message
            // stays null or empty.
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public DeleteFriendRequest(DeleteFriendListener listener1)
    {
        super(false);

        listener = new WeakReference<DeleteFriendListener>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        // Takes a strong reference once, so the listener cannot be collected between the null
        // check and the callback.
        DeleteFriendListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("DeleteFriendRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text takes priority over any stored response, and an empty JSON object counts
        // as a failure, not a success.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(response == null || response.length() == 0)
        {
            treePtr.onError("DeleteFriend reqeust has received an empty response.");
        }
        else
        {
            try
            {
                // Both keys must be present with usable types; a missing key or bad type throws
                // JSONException, and the raw reply is passed to onError.
                treePtr.onSuccess(response.getInt("ResultCode"), response.getString("FriendSid"));
            }
            catch (JSONException exception)
            {
                treePtr.onError("got an exception during parsing delete friend result from a json string -\n" +
                        response);
            }
        }
    }

    public void send()
    {
        // Without a facade only a warning is logged: no request is built and the listener gets no
        // callback.
        if(WebsiteFacade.getInstance() == null)
        {
            AppLogger.warn("website is not ready yet at DeleteFriendRequest.send().");
        }
        else
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            FriendStatusParams.putFriendStatus(params, userId, operationType, friendSid);

            // The URL is the string that WebsiteFacade.getValue returns for key 1, followed by the
            // delete-friend path; the parameter map forms the POST body.
            request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(
                    1) + "/MobileApp/DeleteFriend.ashx",
                    successListener, errorListener, params, null);

            ServiceRegistry.getDataService().addRequest(request);
        }
    }


    public void setParameter(int userId, int operation, String sid){
        this.userId = userId;
        this.operationType = operation;
        this.friendSid = sid;
    }

    /**
     * Cancels the queued Volley request if send built one; before send this does nothing.
     */
    public void terminate()
    {
        if(request != null)
            request.cancel();
    }
}
