/*
 * Fetches one page of the friend list from the website and gives a listener both the raw JSON
 * array and the parsed list. setParameter stores the page index, and send puts it in the map with
 * FriendListApi.putStatusId and queues a WebsiteJsonArrayRequest without a cipher of its own. The
 * Volley callbacks store the array or an error text before calling deliver. parserAndTellListener
 * reports a stored error first, otherwise the array.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.FriendListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameDetail;

public final class GetFriendListRequest extends NativeRequest
{
    private WeakReference<GetFriendListListener> listener = null;
    private JsonArrayRequest request = null;
    private JSONArray responseArray = null;
    private String errorMessage = null;

    /**
     * Page index written into the request by putStatusId; 0 until setParameter is called.
     */
    private int pageIndex = 0;

    public GetFriendListRequest(GetFriendListListener l)
    {
        super(false);
        listener = new WeakReference<>(l);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetFriendListListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetFriendListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // When neither an error nor an array is stored, no listener method is called at all.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            l.onFailure(errorMessage);
            return ;
        }
        else if( responseArray != null )
        {
            try
            {
                // The raw text goes out first, so the listener sees the payload even when parsing
                // then fails and onFailure follows.
                l.onRawResponse(responseArray.toString());
                l.onSuccess(FriendListApi.parseFriendList(responseArray));
            }
            catch(JSONException e)
            {
                l.onFailure("got an exception during parsing json object in response:\n" + responseArray.toString());
                // The unparsable array is dropped once it has been reported.
                responseArray = null;
            }
        }
    }

    private Response.Listener<JSONArray> responseListener =
            new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    AppLogger.debug("GetFriendListRequest response :\n" + response.toString());
                    responseArray = response;
                    GetFriendListRequest.this.deliver();
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The text is chosen in three steps: Volley's message, else "Http error code:
                    // " plus the status when an HTTP reply exists, else error.toString(), so an
                    // error with neither still yields text.
                    errorMessage = error.getMessage();
                    if( (errorMessage == null || errorMessage.isEmpty())
                            && error.networkResponse != null )
                        errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( errorMessage == null || errorMessage.isEmpty() )
                        errorMessage = error.toString();

                    responseArray = null;
                    deliver();
                }
            };

    public void send()
    {
        // Without a facade only a warning is logged and the listener hears nothing.
        if( WebsiteFacade.getInstance() != null )
        {
            Map<String, Object> mapParms = new HashMap<>();
            FriendListApi.putStatusId(mapParms, pageIndex);

            // The last argument is null, so this request brings no cipher of its own;
            // WebsiteJsonArrayRequest still adds the facade's config.
            request = new WebsiteJsonArrayRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetFriendList.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    null);
            ServiceRegistry.getDataService().add(request);
        }
        else
        {
            AppLogger.warn("website is not ready yet at GetFriendListRequest.send().");
        }
    }

    /**
     * Cancels the queued request; before send it does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }

    public void setParameter(int pid) {
        pageIndex = pid;
    }

    public interface GetFriendListListener
    {
        /**
         * gl is the list FriendListApi.parseFriendList builds from the array.
         */
        void onSuccess(List<GameDetail> gl);
        void onRawResponse(String rawResponse);
        void onFailure(String error);
    }
}
