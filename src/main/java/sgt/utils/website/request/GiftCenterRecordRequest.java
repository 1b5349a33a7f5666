/*
 * Fetches one page of gift exchange records and gives a listener the total count and the item
 * list. setParameter stores the page index and size, and send puts them in the map with
 * GiftRecordApi.putPaging and queues a WebsiteJsonObjectRequest without a cipher of its own. The
 * Volley callbacks store the JSON reply or an error text before calling deliver.
 * parserAndTellListener reports the error first, otherwise it parses the reply into a
 * GiftRecordResult.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GiftRecordApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GiftCenterRecordRequest extends NativeRequest
{
    private WeakReference<GiftCenterRecordListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Both stay 0 until setParameter is called and are passed unchanged to putPaging.
     */
    private int pageIndex = 0;
    private int pageSize = 0;

    public interface GiftCenterRecordListener
    {
        void onSuccess(int totalRecord, List<GiftRecordApi.GiftRecordItem> itms);
        void onFailure(String error);
    }

    public GiftCenterRecordRequest(GiftCenterRecordListener l)
    {
        super(false);
        listener = new WeakReference<>(l);
    }

    @Override
    protected void parserAndTellListener()
    {
        GiftCenterRecordListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("GiftCenterRecordRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error is reported first; with neither an error nor a reply, no listener method
        // is called.
        if (errorMessage != null && errorMessage.length()>0)
        {
            l.onFailure(errorMessage);
            return ;
        }
        else if(response != null)
        {
            try
            {
                GiftRecordApi.GiftRecordResult result = new GiftRecordApi.GiftRecordResult();
                // parseGiftRecords fills result in place; totalRecord and items are passed on
                // separately, as the parser set them.
                GiftRecordApi.parseGiftRecords(response, result);
                l.onSuccess(result.totalRecord, result.items);
            }
            catch(JSONException e)
            {
                l.onFailure("got an exception during parsing json object in response:\n"+response.toString());
                // The unparsable reply is dropped once it has been reported.
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> responseListener =
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    AppLogger.debug("GiftCenterRecordRequest response :\n" + response);
                    GiftCenterRecordRequest.this.response = response;
                    // Clears an error left by an earlier attempt, so this reply reaches the parse
                    // branch.
                    GiftCenterRecordRequest.this.errorMessage = null;
                    GiftCenterRecordRequest.this.deliver();
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The text is taken from Volley's message, else "Http error code: " plus the
                    // status when a reply exists, else error.toString().
                    GiftCenterRecordRequest.this.errorMessage = error.getMessage();
                    if( (GiftCenterRecordRequest.this.errorMessage == null || GiftCenterRecordRequest.this.errorMessage.isEmpty())
                            && error.networkResponse != null )
                        GiftCenterRecordRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( GiftCenterRecordRequest.this.errorMessage == null || GiftCenterRecordRequest.this.errorMessage.isEmpty() )
                        GiftCenterRecordRequest.this.errorMessage = error.toString();

                    // The reply is cleared so only the error is reported.
                    GiftCenterRecordRequest.this.response = null;
                    GiftCenterRecordRequest.this.deliver();
                }
            };

    public void send()
    {
        // Without a facade only a warning is logged and the listener hears nothing.
        if( WebsiteFacade.getInstance() == null )
        {
            AppLogger.warn("website is not ready yet at GiftCenterRecordRequest.send().");
        }
        else
        {
            Map<String, Object> mapParms = new HashMap<>();
            GiftRecordApi.putPaging(mapParms, pageIndex, pageSize);

            // The last argument is null, so no cipher is given here; the facade's config is still
            // added by WebsiteJsonObjectRequest.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GiftCenterRecord.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    null);
            ServiceRegistry.getDataService().add(request);
        }
    }

    /**
     * Call before send; pi and ps are stored without range checks.
     */
    public void setParameter(int pi, int ps)
    {
        pageIndex = pi;
        pageSize = ps;
    }

    /**
     * Cancels the queued request; before send it does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }
}
