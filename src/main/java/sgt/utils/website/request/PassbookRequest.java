/*
 * Requests one page of point records for a given year, month and passbook type, then passes the
 * total record count and the page's records, or an error text, to a weakly held listener.
 * setParameter caches the filter, and send posts it without a cipher and queues the request. The
 * Volley callbacks store the JSON object or an error text before calling deliver.
 * parserAndTellListener parses the stored object into a PointRecordPage and unpacks its two fields
 * for onResult.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.PointRecordParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class PassbookRequest extends NativeRequest {

    public interface PassbookListener {
        /**
         * Called at most once per delivery; nothing is called when the listener is gone or when
         * neither an error nor a body is stored.
         */
        void onResult(int totalRecord, List<PointRecordParser.PointRecord> pageRecordList);
        void onError(String detail);
    }

    private WeakReference<PassbookListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject responseBody = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private int year = 0;
    /**
     * year and month start at 0 and the type at 2, and send uses these values as they are if
     * setParameter was never called.
     */
    private int month = 0;
    private int passbookType = 2;

    public PassbookRequest(PassbookListener listener) {
        super(false);
        this.listener = new WeakReference<PassbookListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        PassbookListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("PassbookRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else if (responseBody != null) {
            try {
                PointRecordParser.PointRecordPage result = new PointRecordParser.PointRecordPage();
                PointRecordParser.parsePointRecords(responseBody, result);
                theListener.onResult(result.totalRecord, result.records);
            } catch (JSONException ex) {
                theListener.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                // Cleared after a failed parse, so a repeated delivery would report nothing.
                responseBody = null;
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged; no request is queued and the listener is not told.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at PassbookRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The three cached values enter the POST parameters through PointRecordParser.
        PointRecordParser.putPageParams(params, year, month, passbookType);
        this.request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/Passbook.ashx",
                responseListener,
                errorListener,
                params,
                null
        );
        ServiceRegistry.getDataService().addRequest(this.request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(
                JSONObject response) {
            AppLogger.debug("PassbookRequest response :\n" + response);
            PassbookRequest.this.responseBody = response;
            PassbookRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            PassbookRequest.this.errorMessage = error.getMessage();
            if (PassbookRequest.this.errorMessage == null || PassbookRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    PassbookRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    PassbookRequest.this.errorMessage = error.toString();
                }
            }
            // Drops any earlier body so only the error is left to report.
            PassbookRequest.this.responseBody = null;
            PassbookRequest.this.deliver();
        }
    };

    /**
     * Call before send; the values are read only when send builds the parameters.
     */
    public void setParameter(int year, int month, int passbookType) {
        this.year = year;
        this.month = month;
        this.passbookType = passbookType;
    }

    /**
     * Cancels only a request that send actually queued.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }


}
