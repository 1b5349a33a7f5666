/*
 * Posts a paged, filtered query to the website's TableGameRecordDetail endpoint and hands the
 * parsed records to a weakly held listener. Callers may call setParameter before send(). send()
 * puts the six values into a parameter map through GameProfitApi. The Volley callbacks store the
 * reply or an error and then call deliver(). parserAndTellListener reads those fields and calls
 * onError or onSuccess, and terminate() cancels a request in flight.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GameProfitApi;
import model.TableGameRecordResponse;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Fetches one page of a member's table-game point records, with the same paging and filter
 * parameters as GameRecordDetailRequest.
 */
public class TableGameRecordRequest extends NativeRequest {

    public interface RecordResponseListener {
        void onError(String errorReason);
        void onSuccess(int recordCount, List<TableGameRecordResponse.TableGameRecord> records);
    }

    private WeakReference<RecordResponseListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String error = null;

    /**
     * These defaults apply when setParameter is not called: the first page, 30 rows per page, no
     * date range, and the gameId and pointType values below.
     */
    private int pageIndex = 1;
    private int pageSize = 30;
    private String startDate = null;
    private String endDate = null;
    private int gameId = -999;
    private int pointType = 2;

    public TableGameRecordRequest(RecordResponseListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject resp) {
            AppLogger.debug("TableGameRecordRequest response :\n" + resp);
            response = resp;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            error = err.getMessage();
            // The error text falls back step by step: first the Volley message, then the HTTP
            // status, such as "Http error code: 500", then the error's toString(). So error is
            // never left empty here, and onError is always the branch taken.
            if ((error == null || error.isEmpty()) && err.networkResponse != null)
                error = "Http error code: " + err.networkResponse.statusCode;
            if (error == null || error.isEmpty())
                error = err.toString();
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        RecordResponseListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("TableGameRecordRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // If neither an error nor a reply is stored, neither listener method is called.
        if (error != null && error.length() > 0) {
            listener.onError(error);
        } else if (response != null) {
            try {
                TableGameRecordResponse result = TableGameRecordResponse.parse(response);
                // The count is that of this page, which the caller compares with the page size.
                listener.onSuccess(result.records.size(), result.records);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                // The reply that failed to parse is cleared after it is quoted in the message.
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // A missing facade is only logged: no request is sent and the listener is never
            // called.
            AppLogger.warn("website is not ready yet at TableGameRecordRequest.send().");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        GameProfitApi.putProfitParams(params, pageIndex, pageSize, startDate, endDate, gameId, pointType);
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TableGameRecordDetail.ashx",
                responseListener, errorListener, params, null);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate() {
        if (request != null)
            request.cancel();
    }

    /**
     * Only stores the values. They take effect on the next send(), and their ranges and dates are
     * not checked.
     */
    public void setParameter(int pageIndex, int pageSize, String startDate, String endDate, int gameId, int pointType) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.startDate = startDate;
        this.endDate = endDate;
        this.gameId = gameId;
        this.pointType = pointType;
    }
}
