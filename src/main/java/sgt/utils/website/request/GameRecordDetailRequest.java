/*
 * Requests one page of game profit records by POST and reports the total record count and that
 * page's ProfitRecord list to a weakly held listener. setParameter stores the game type, server
 * id, date range, page index and, optionally, the page size. send() copies these values into a
 * parameter map through GameProfitApi.putProfitParams and queues a WebsiteJsonObjectRequest on the
 * data service. The Volley callbacks store the response or an error text and call the inherited
 * deliver(). parserAndTellListener then reports the error text if there is one, and otherwise
 * parses the response.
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
import app.webapi.GameProfitApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GameRecordDetailRequest extends NativeRequest {
    public interface GameRecordDetailListener {
        void onSuccess(int totalCount, List<GameProfitApi.ProfitRecord> records);
        void onFailure(String message);
    }

    private JsonObjectRequest request = null;
    private WeakReference<GameRecordDetailListener> listener = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * The search fields default to zero and null until setParameter runs. send() sends whatever
     * values are set at the moment it is called.
     */
    private int gameType = 0;
    private int serverId = 0;
    private String startDate= null;
    private String endDate = null;
    private int pageIndex = 0;
    /**
     * Stays 2 unless the six-argument setParameter overrides it.
     */
    private int pageSize = 2; // 每页显示记录条数

    public GameRecordDetailRequest(GameRecordDetailListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GameRecordDetailRequest response :\n" + response);

            GameRecordDetailRequest.this.response = response;
            // Clearing the error lets a success that follows an earlier failure on the same object
            // reach onSuccess, because parserAndTellListener checks error text first.
            errorMessage = null;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Example: with no message and status 404 the text becomes "Http error code: 404". If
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
        GameRecordDetailListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("GameRecordDetailRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        if (response != null){
            try {
                AppLogger.debug("Response : " + response.toString());
                GameProfitApi.ProfitResult result = new GameProfitApi.ProfitResult();
                GameProfitApi.parseProfitRecords(response, result);
                // Passes the count and list fields of the ProfitResult that parseProfitRecords
                // fills. A parse error goes to onFailure instead.
                tmp.onSuccess(result.totalRecord, result.items);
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
        if (WebsiteFacade.getInstance() == null){
            AppLogger.warn("website is not ready yet at GameRecordDetailRequest.send().");
            return;
        }

        // 附加参数
        Map<String, Object> paramMap = new HashMap<>();
        // The arguments follow the stored fields in order. pageSize is 2 unless the six-argument
        // setParameter changed it.
        GameProfitApi.putProfitParams(paramMap,
                gameType,
                serverId,
                startDate,
                endDate,
                pageIndex,
                pageSize);

        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GameRecordDetail.ashx";

        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener,
                paramMap,
                null
        );

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate() {
        if (request != null)
            request.cancel();
    }

    /**
     * Leaves pageSize as it was, which is either the default 2 or the value from an earlier
     * six-argument call.
     */
    public void setParameter(int gameType, int serverId, String startDate, String endDate, int pageIndex)
    {
        this.gameType = gameType;
        this.serverId = serverId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageIndex = pageIndex;
    }

   /**
    * Same as the five-argument form but also replaces pageSize. All values are stored without any
    * range check.
    */
   public void setParameter(int gameType, int serverId, String startDate, String endDate, int pageIndex, int pageSize)
    {
        this.gameType = gameType;
        this.serverId = serverId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
