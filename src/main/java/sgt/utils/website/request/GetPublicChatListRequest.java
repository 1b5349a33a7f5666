/*
 * Fetches the public chat room list and hands it to a listener as a list of DataRequest built by
 * RoomListApi.parseRooms. send() posts with no parameters to the GetPublicChatList endpoint and
 * expects a JSON array back. Volley's callbacks store the array or the error text and call
 * deliver(). parserAndTellListener, the base-class hook overridden here, reads those fields and
 * calls onSuccess or onError. The listener is held weakly, so the caller has to keep it alive.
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
import app.webapi.RoomListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.DataRequest;

/**
 * 取得公開聊天室列表.
 */
public final class GetPublicChatListRequest extends NativeRequest {
    /**
     * 公開聊天列表請求 - 監聽介面.
     */
    public static interface GetPublicChatListListener {
        /**
         * 正確回覆.
         * @param datas 聊天室列表.
         */
        public void onSuccess(List<DataRequest> datas);

        /**
         *錯誤回覆.
         * @param msg error message.
         */
        public void onError(String msg);
    }

    private WeakReference<GetPublicChatListListener> listenerRef = null;

    /**
     * 初始化參數
     * @param listener 監聽事件
     */
    public GetPublicChatListRequest(GetPublicChatListListener listener) {
        super(false);
        // The reference is weak. If the listener is collected, the reply is logged as unclaimed
        // and dropped.
        listenerRef = new WeakReference<GetPublicChatListListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // Read once into a local, so the same object is both checked and called.
        GetPublicChatListListener listener = listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetPublicChatListRequest::parserAndTellListener " +
                    "listener no longer existed.");
            return;
        }

        // A non-empty error message wins. The array is parsed only when there is no error text.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                listener.onSuccess(RoomListApi.parseRooms(response));
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in "
                        + "response:\n" + response.toString());
                // Dropping the reply after a parse failure means a later call here makes no
                // callback.
                response = null;
            }
        }
    }

    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    /** use this method to send request. */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs and returns. Nothing is queued and the listener is not called.
            AppLogger.warn("website is not ready yet at GetPublicChatListRequest.send().");
            return;
        }

        // An array request is used because this endpoint's reply is parsed as a JSON array, not an
        // object.
        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)
                        + "/MobileApp/GetPublicChatList.ashx",
                responseListener,
                errorListener
        );

        ServiceRegistry.getDataService().add(request);
    }

    /** use request's method (k) directly */
    public void terminate() {
        // Does nothing until send() has created a request.
        if (request != null) {
            request.cancel();
        }
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

        @Override
        public void onResponse(JSONArray o) {
            // The whole array is logged, so long room lists produce long debug entries.
            AppLogger.debug("GetPublicChatListRequest response :\n" + o.toString());
            GetPublicChatListRequest.this.response = o;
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
}
