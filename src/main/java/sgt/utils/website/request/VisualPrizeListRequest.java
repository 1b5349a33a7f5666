/*
 * Downloads the visual prize list as a static JSON array. send() issues a GET for a file under the
 * base from getValue(2), and the Volley callbacks keep the array or an error text and call
 * deliver(). parserAndTellListener reports either the error or the item types parsed by
 * ItemTypeListParser. terminate() cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.ItemTypeListParser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * A request to get visual prize list data.
 *
 */
public final class VisualPrizeListRequest extends NativeRequest {
    public interface VisualPrizeListListener {
        void onSuccess(List<ItemTypeListParser.ItemType> itemList);
        void onError(String serverMsg);
    }

    private WeakReference<VisualPrizeListListener> listener = null;
    /**
     * An array request, so the reply must parse as a top-level JSON array; null until send().
     */
    private JsonArrayRequest request = null;

    private JSONArray response = null;
    private String errorMessage = null;

    private com.android.volley.Response.Listener<JSONArray> responseListener = new com.android.volley.Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("VisualPrizeListRequest response :\n" + response.toString());
            VisualPrizeListRequest.this.response = response;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Falls back to the HTTP status when Volley gives no message, e.g. "Http error code:
            // 404". With neither, the error's own text is used.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clearing the array keeps a reply from an earlier send from being parsed after an
            // error.
            response = null;
            deliver();
        }
    };

    public VisualPrizeListRequest(VisualPrizeListListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        VisualPrizeListListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("VisualPrizeListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // The error listener always leaves a non-empty text, so an error reply never reaches the
        // parsing branch.
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );
        } else {
            // No error and no array means no listener method is called.
            if ( response != null ) {
                try{
                    // parseItemTypes returns the list directly; a JSONException from it is
                    // reported with the raw array text.
                    listener.onSuccess(ItemTypeListParser.parseItemTypes(response));
                } catch (JSONException e) {
                    listener.onError( "got an exception during parsing json object in response:\n"
                                        + response.toString() );
                    response = null;
                }
            }
        }
    }

    public void send() {
        // Only logs; no request is queued and the listener gets nothing.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at " +
                    "VisualPrizeListRequest.send().");
            return;
        }

        // GET through the four-argument constructor, so no body parameters are sent.
        request = new WebsiteJsonArrayRequest(Request.Method.GET,
                WebsiteFacade.getInstance().getValue( 2 )
                        + "/Html/UploadFiles/MiscData/VisualPrizeList.json",
                responseListener, errorListener);
        ServiceRegistry.getDataService().addRequest( request );
    }

    public void terminate() {
        // Null until send() queues a request.
        if ( request != null ) {
            request.cancel();
        }
    }
}
