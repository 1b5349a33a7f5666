/*
 * Pages through scratch game records by posting a query to ScratchGameRecord.ashx and passing the
 * total count and the parsed records to a weakly held listener. setParameter stores the seven
 * query values. send turns them into post parameters with RecordListApi.putRecordQuery and queues
 * a WebsiteJsonObjectRequest. The Volley callbacks store the JSONObject or an error message and
 * call deliver. parserAndTellListener reads those fields and calls onSuccess or onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.RecordListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ScratchRecordRequest extends NativeRequest
{
    /**
     * Weak so a pending query does not keep its listener alive; a collected listener gets a
     * warning and no callback.
     */
    private WeakReference<ScratchRecordListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * This query field and the ones after it keep their defaults, 0 or null, unless setParameter
     * runs before send.
     */
    private int gameId = 0;
    private int pageNo = 0;
    private String beginDate = null;
    private String endDate = null;
    private int pageSize = 0;
    private int sortType = 0;
    private String keyword = null;

    public ScratchRecordRequest(ScratchRecordListener listener)
    {
        super(false);
        listenerRef = new WeakReference<ScratchRecordListener>(listener);
    }

    /**
     * send copies these values into a fresh map, so calling this after send does not change the
     * queued query.
     */
    public void setParameter(int gameId, int pageNo, String beginDate, String endDate, int pageSize,
                             int sortType, String keyword)
    {
        this.gameId = gameId;
        this.pageNo = pageNo;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.pageSize = pageSize;
        this.sortType = sortType;
        this.keyword = keyword;
    }

    @Override
    protected void parserAndTellListener()
    {
        ScratchRecordListener listener = listenerRef.get();
        if (null == listener)
        {
            AppLogger.warn("ScratchRecordRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (null != errorMessage && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }

        // A null response with no error produces no callback at all.
        if (null != response)
        {
            try
            {
                RecordListApi.RecordPage successResult = new RecordListApi.RecordPage();
                RecordListApi.parseRecordPage(response, successResult);

                // Splits the parsed page into its total record count and this page's record list.
                listener.onSuccess(successResult.totalRecord, successResult.records);
            }
            catch (JSONException e)
            {
                // The raw JSON goes into the message, and the field is then cleared, so a repeated
                // pass makes no call.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (null == website)
        {
            // Only logged; deliver is not called, so the listener is never told.
            AppLogger.warn("website is not ready yet at ScratchRecordRequest.send().");
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        RecordListApi.putRecordQuery(hashMap, gameId, pageNo, beginDate, endDate, pageSize, sortType, keyword);

        String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ScratchGameRecord.ashx";
        request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener, hashMap, null);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate()
    {
        // request stays null if send returned early, so cancelling is skipped then.
        if (null != request)
            request.cancel();
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject responseData)
        {
            AppLogger.debug("ScratchRecordRequest response :\n" + responseData);
            response = responseData;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
			// The message is never left empty: the exception text, else the HTTP status such as
			// "Http error code: 503", else the error's toString.
			if (null == errorMessage ||  errorMessage.isEmpty())
			{
				if (null != error.networkResponse)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
				else
					errorMessage = error.toString();
			}
            response = null;
            deliver();
        }
    };

    public interface ScratchRecordListener
    {
        void onSuccess(int totalRecord, List<RecordListApi.Record> gameList);
        void onError(String errorMessage);
    }
}
