/*
 * Requests the member's chat list as a JSON array and passes both the raw JSON and the parsed
 * DataRequest list to a weakly held listener. send queues a parameterless POST that expects an
 * array, on the shared data service. The Volley callbacks store the array or an error text and
 * call the inherited deliver(). parserAndTellListener reports a recorded error first and otherwise
 * the array, and terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.RoomListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataRequest;

public final class GetMemberChatListRequest extends NativeRequest
{
    public interface GetMemberChatListListener
    {
        void onError(final String errorMessage);
        void onSuccess(final List<DataRequest> rooms);
        void onJson(final String json);
    }

    /**
     * The listener is weakly held; if it has been collected by delivery time, the reply is only
     * logged.
     */
    public GetMemberChatListRequest(GetMemberChatListListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetMemberChatListListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("GetMemberChatListRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else if (response != null)
        {
            // Only a non-null array gets here, and an empty array is still handed to the parser
            // and forwarded. If both fields are empty, no callback fires.
            try
            {
                // onJson runs before parsing, so on a parse failure the listener gets onJson and
                // then onError for the same reply.
                listener.onJson(response.toString());

                // A JSONException from parseRooms leads to onError with the raw array text and
                // clears the stored array.
                List<DataRequest> rooms = RoomListParser.parseRooms(response);
                listener.onSuccess(rooms);
            }
            catch (JSONException ex)
            {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Logs and returns only; the listener is never called, and terminate has nothing to
            // cancel.
            AppLogger.warn("website is not ready yet at GetMemberChatListRequest.send().");
            return;
        }

        request = new WebsiteJsonArrayRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetMemberChatList.ashx", responseListener, errorListener);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate()
    {
        if (request != null)
        {
            request.cancel();
        }
    }

    private WeakReference<GetMemberChatListListener> listenerRef = null;
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
    {
        @Override
        public void onResponse(final JSONArray response)
        {
            AppLogger.debug("GetMemberChatListRequest response :\n" + response.toString());
            // Stores the array for parserAndTellListener; errorMessage is left untouched.
            GetMemberChatListRequest.this.response = response;
            GetMemberChatListRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // With neither a message nor a network response, the error's own text is used.
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                // Example: a 503 reply without a message records "Http error code: 503".
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty())
            {
                errorMessage = error.toString();
            }
            GetMemberChatListRequest.this.response = null;
            GetMemberChatListRequest.this.deliver();
        }
    };
}
