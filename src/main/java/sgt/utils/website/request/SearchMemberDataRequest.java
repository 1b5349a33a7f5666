/*
 * Searches player data by page and names, optionally with a sort type, and hands the parsed list
 * of GameBase to a listener. setParameter fills the query fields. send() builds POST parameters
 * with QueryParams, choosing the variant by sortType, and queues an array request on the data
 * service. Volley's callbacks store the JSON array or the error text and call deliver().
 * parserAndTellListener, the base-class hook overridden here, reads those fields to call onSuccess
 * or onError, and the listener is held weakly.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.QueryParams;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameBase;

/**
 * 查詢玩家資料請求.
 */
public final class SearchMemberDataRequest extends NativeRequest {

    /**
     * 查詢玩家資料請求 - 監聽介面.
     */
    public static interface SearchMemberDataListener {
        /**
         * 正確回覆.
         * @param data 玩家資料.
         */
        public void onSuccess(List<GameBase> data);

        /**
         * 錯誤回覆.
         * @param msg error message.
         */
        public void onError(String msg);
    }

    private WeakReference<SearchMemberDataListener> listenerRef = null;

    /**
     * 初始化參數
     * @param listener 監聽事件
     */
    public SearchMemberDataRequest(SearchMemberDataListener listener) {
        super(false);
        // The reference is weak. A listener collected before the reply gets no callback, only a
        // logged warning.
        listenerRef = new WeakReference<SearchMemberDataListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        SearchMemberDataListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("SearchMemberDataRequest::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // Error text wins. The array is parsed only when errorMessage is null or empty.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                listener.onSuccess(QueryParams.parseMembers(response));
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // After a parse failure the reply is dropped, so calling this again reports
                // nothing.
                response = null;
            }
        }
    }

    /**
     * These defaults apply if setParameter is not called: page 1, names null and sortType 0.
     */
    private int pageNumber = 1;
    private List<String> names = null;
    private int sortType = 0;
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    /**
     * use this method to send request.
     */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs and returns. Nothing is queued and the listener is not called.
            AppLogger.warn("website is not ready yet at SearchMemberDataRequest.send().");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        /* 有設定種類時一併送出種類參數 */
        if (sortType == 0) {
            // A sortType of 0 sends no sort parameter. Any other value, e.g. 5, goes through
            // putQueryTypeWithGame instead.
            QueryParams.putQueryType(params, pageNumber, names);
        } else {
            QueryParams.putQueryTypeWithGame(params, pageNumber, names, sortType);
        }

        // An array request is used because this endpoint's reply is parsed as a JSON array.
        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + "/MobileApp/SearchMemberData.ashx",
                responseListener,
                errorListener,
                params,
                null
        );

        ServiceRegistry.getDataService().add(request);
    }

    /**
     * use request's method (k) directly
     */
    public void terminate() {
        // There is nothing to cancel until send() has created a request.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

        @Override
        public void onResponse(JSONArray o) {
            AppLogger.debug("SearchMemberDataRequest response :\n" + o.toString());
            // Stored before deliver() so the parse step reads it.
            SearchMemberDataRequest.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to networkResponse.statusCode. If that is also missing, to the error's text.
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    errorMessage = error.toString();
                }
            }
            // Cleared so that an earlier reply is not parsed after this failure.
            response = null;
            deliver();
        }
    };

    /**
     * 設定查詢玩家資料用參數.
     * @param pageNumber 頁面編號.
     * @param names 玩家名稱.
     */
    public void setParameter(int pageNumber, String[] names) {
        // This overload leaves sortType as it was. After setParameter(1, names, 5), calling
        // setParameter(2, names) still sends sort type 5.
        this.pageNumber = pageNumber;
        // Arrays.asList throws NullPointerException for a null array. It returns a fixed-size view
        // backed by the array, so later edits to the array's elements change what send() posts.
        this.names = Arrays.asList(names);
    }

    /**
     * 設定查詢玩家資料用參數.
     * @param pageNumber 頁面編號.
     * @param names 玩家名稱.
     * @param sortType 種類, {@code 0} 表示不送出種類參數.
     */
    public void setParameter(int pageNumber, String[] names, int sortType) {
        this.pageNumber = pageNumber;
        this.names = Arrays.asList(names);
        // Passing 0 here switches send() back to the query with no sort parameter.
        this.sortType = sortType;
    }
}
