/*
 * Fetches one page of small-game challenge entries for a game type and passes them to a listener,
 * together with the paging values it asked for. setParameter stores gameType, pageIndex and
 * pageSize, and send packs them into the POST parameters and queues a JSON request. The callbacks
 * record the JSON reply or an error text and call deliver. parserAndTellListener parses a
 * ChallengeResult and calls onSuccess or onError.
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
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.ChallengeApi;

public class SmallGameInfoRequest extends NativeRequest
{
    /**
     * Held weakly, so a collected listener gets no callback; parserAndTellListener logs a warning
     * instead.
     */
    private WeakReference<SmallGameInfoListener>    listener   = null;
    private JsonObjectRequest                       request    = null;
    private JSONObject                              response   = null;
    private String                                  errorMessage     = null;
    private int                                     gameType   = 0;
    /**
     * pageIndex and pageSize are kept after send because onSuccess echoes them back.
     */
    private int                                     pageIndex  = 0;
    private int                                     pageSize   = 0;
    private com.android.volley.Response.Listener<JSONObject>  responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("GetSmallGameInfoRequest response :\n" + p_response);
            response = p_response;
            deliver();
        }
    };
    
    private com.android.volley.Response.ErrorListener  errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty())
            {
                // Using toString when there is no network response keeps the text non-empty, so
                // the listener's onError is reached.
                if (error.networkResponse != null)
                    errorMessage  = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }
            response  = null;
            deliver();
        }
    };

    public SmallGameInfoRequest(SmallGameInfoListener p_listener)
    {
        super(false);
        listener  = new WeakReference<>(p_listener);
    }

    public static interface SmallGameInfoListener
    {
        /**
         * pageSize and pageIndex are the values given to setParameter, not values read from the
         * reply, and they arrive in the reverse order. For example, setParameter(3, 2, 20) leads
         * to onSuccess(code, msg, items, 20, 2).
         */
        void onSuccess(
                int resultCode,
                String resultMsg,
                List<ChallengeApi.ChallengeInfo> items,
                int pageSize,
                int pageIndex);
        void onError(String strMessage);
    }

    @Override
    protected void parserAndTellListener()
    {
        SmallGameInfoListener l  = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetSmallGameInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // The error text takes priority. With neither an error nor a reply, the listener is not
        // called.
        if (errorMessage != null && errorMessage.length() > 0)
            l.onError(errorMessage);
        else
        if (response != null)
            try
            {
                ChallengeApi.ChallengeResult    result  = new ChallengeApi.ChallengeResult();
                ChallengeApi.parseChallenge(response, result);
                l.onSuccess(result.resultCode,
                            result.resultMsg,
                            result.items,
                            pageSize,
                            pageIndex);
            }
            catch (JSONException ex)
            {
                // The whole reply JSON goes into the error text, so the payload that failed to
                // parse can be seen.
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
    }

    public void send()
    {
        // Without a facade only a warning is logged, and no request is queued.
        if (WebsiteFacade.getInstance() == null)
            AppLogger.warn("website is not ready yet at GetSmallGameInfoRequest.send().");
        else
        {
            HashMap<String, Object> params = new HashMap<>();
            // The three stored values go into the parameter map in the order gameType, pageIndex,
            // pageSize.
            ChallengeApi.putChallengeParams(params, gameType, pageIndex, pageSize);
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetSmallGameInfo.ashx",
                    responseListener, errorListener, params, null);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void setParameter(int gameType, int pageIndex, int pageSize)
    {
        this.gameType   = gameType;
        this.pageIndex  = pageIndex;
        this.pageSize   = pageSize;
    }

    public void terminate()
    {
        // Does nothing before send, because request is still null.
        if (request != null)
            request.cancel();
    }
}
