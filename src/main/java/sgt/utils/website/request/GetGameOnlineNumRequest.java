/*
 * Requests online-count information for a list of game groups and hands the parsed
 * GameOnlineNumApi.GameGroupResponse to a listener. Callers set the filter list with setParameter
 * and then call send(). send() turns the filters into POST parameters with putGameGroups and
 * queues the request on the data service. Volley's callbacks store the reply or the error text in
 * fields and call deliver(). parserAndTellListener, the base-class hook overridden here, reads
 * them and calls onSuccess or onError, and the listener is held by a strong reference.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GameOnlineNumApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 取得平台線上人數資訊.
 */
public class GetGameOnlineNumRequest extends NativeRequest {
    /**
     * 平台線上人數資訊請求 - 監聽介面.
     */
    public static interface GetGameOnlineNumListener {
        /**
         * 正確回應
         * @param response 平台線上人數資訊請求回應.
         */
        public void onSuccess (GameOnlineNumApi.GameGroupResponse response);

        /**
         * 錯誤回應
         * @param msg 指錯誤訊息.
         */
        public void onError (String msg);
    }

    /**
     * Null until setParameter is called. send() passes whatever is held at that moment to
     * putGameGroups.
     */
    private List<GameOnlineNumApi.GameGroupRequest>        filters;
    /**
     * The reference is strong, so the listener stays reachable for as long as this request object
     * is.
     */
    private GetGameOnlineNumListener listener = null;   /* callback */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * 初始化參數.
     * @param listener  監聽事件.
     */
    public GetGameOnlineNumRequest(GetGameOnlineNumListener listener) {
        super(false);
        this.listener = listener;
    }

    @Override
    protected void parserAndTellListener() {
        // Error text is checked first. A non-empty message goes to onError and the reply is
        // ignored.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            // A null reply and an object with no keys, such as {}, both become an empty-response
            // error.
            if(response == null || response.length() == 0){
                listener.onError("GetGameOnlineNumRequest reqeust has received "
                        + "an empty response.");
                return;
            }
            try {
                GameOnlineNumApi.GameGroupResponse groupResponse = new GameOnlineNumApi.GameGroupResponse();
                // parseGameGroups fills the new response holder in place before it is passed to
                // onSuccess.
                GameOnlineNumApi.parseGameGroups(response,groupResponse);
                listener.onSuccess(groupResponse);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // Dropping the reply makes any later call here report an empty response instead of
                // parsing again.
                response = null;
            }
        }
    }

    /** use this method to send request. */
    public void send()
    {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs. No request is queued and no listener callback happens on this path.
            AppLogger.warn("website is not ready yet at GetGameOnlineNumRequest.send().");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The list is passed on as it was set, and the map becomes the POST parameters of the
        // request.
        GameOnlineNumApi.putGameGroups(params,filters);
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + "/MobileApp/GetGameOnlineNum.ashx",
                responseListener,
                errorListener,
                params,
                null
        );

        ServiceRegistry.getDataService().add(request);
    }

    /** use request's method (k) directly */
    public void terminate()
    {
        if (request != null) {
            // Only cancels a request that send() actually created. Before that, request is null
            // and nothing happens.
            request.cancel();
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject o) {
            AppLogger.debug("GetGameOnlineNumRequest response :\n" + o);
            // Saved before deliver() so the parse step finds it.
            GetGameOnlineNumRequest.this.response = o;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to networkResponse.statusCode. If both are missing, the empty-response error is
            // reported.
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            // Cleared so that a reply from an earlier send() is not reported after this failure.
            response = null;
            deliver();
        }
    };

    /**
     * 設定平台線上人數資訊請求用參數.
     * @param filters 平台查詢條件.
     */
    public void setParameter(List<GameOnlineNumApi.GameGroupRequest> filters){
        // The list is stored by reference, so any changes the caller makes to it before send() are
        // what gets sent.
        this.filters = filters;
    }
}
