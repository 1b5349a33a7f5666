/*
 * Fetches a ranking list by POST, sending a rank type and scope, and hands the RankEntry list
 * parsed by RankListApi.parseRanks to a weakly held listener. It uses WebsiteJsonArrayRequest, so
 * the success listener and the stored response are JSONArray rather than JSONObject. setParameter
 * sets the type and scope, and send() writes them into a fresh map through RankListApi.fillParams
 * before queuing the request on the data service. The Volley callbacks store the array or an error
 * text and call the inherited deliver(). parserAndTellListener then reports error text first, or
 * otherwise parses the array.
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
import app.webapi.RankListApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetRankListRequest extends NativeRequest {

    public interface GetRankListListener {
        void onSuccess(List<RankListApi.RankEntry> rankItems);

        void onFailure(String message);
    }

    private JsonArrayRequest        request = null;
    private WeakReference<GetRankListListener> listener = null;
    /**
     * A JSONArray, matching the WebsiteJsonArrayRequest built in send() and the argument of
     * RankListApi.parseRanks.
     */
    private JSONArray          response = null;
    private String errorMessage = null;
    /**
     * Both default to 0 and keep that value unless setParameter runs before send().
     */
    private int                rankType = 0;
    private int                rankScope = 0;

    public GetRankListRequest(GetRankListListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>(){
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("GetRankListRequest response :\n" + response);

            GetRankListRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The status code is used only when there is no message and a network response exists.
            // Otherwise the error's own text is used.
            errorMessage = error.getMessage();
            // Example: with no message and status 500 the text becomes "Http error code: 500". If
            // there is no network response either, error.toString() is used.
            if ((errorMessage == null || errorMessage.isEmpty())&&
                    error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        GetRankListListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("GetRankListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text wins over the array. If neither is set, no callback happens.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        if (response != null){
            try {
                // parseRanks works on the whole array. A JSONException goes to onFailure together
                // with the array's text.
                List<RankListApi.RankEntry> rank = RankListApi.parseRanks(response);
                tmp.onSuccess(rank);
            }catch (JSONException ex){
                // parse json error, notify failure
                String msg = "got an exception during parsing json object in response:\n" +
                        response.toString();
                tmp.onFailure(msg);
                response = null;
            }
        }
    }

    public void send(){
        // With no WebsiteFacade this only logs a warning. Nothing is queued and the listener is
        // not called.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetRankListRequest.send().");
            return;
        }

        Map<String, Object> params= new HashMap<>();
        RankListApi.fillParams(params, rankType, rankScope);
        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/RankList.ashx";
        // Stored in a field of type JsonArrayRequest so that terminate() can cancel it.
        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener,
                params,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    // provide parameter before send() is called.
    public void setParameter(int rankType, int rankScope){
        this.rankType = rankType;
        this.rankScope = rankScope;
    }

    /**
     * Cancels the queued request. It does nothing before send() has built one.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
