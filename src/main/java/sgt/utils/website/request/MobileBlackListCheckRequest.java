/*
 * Checks device information against a blacklist endpoint and reports the raw JSON plus a parsed
 * IdListResult to a weakly held listener. The caller supplies a JSONObject via setParameter. send
 * hands it to MobileInfoApi.putMobileInfo to fill form parameters and queues a JSON-object POST on
 * the shared data service. The Volley callbacks store the reply or an error text and call the
 * inherited deliver(); parserAndTellListener reports a recorded error first and otherwise the
 * reply.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.MobileInfoApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MobileBlackListCheckRequest extends NativeRequest
{
    public interface MobileBlackListCheckListener
    {
        void onError(final String errorMessage);
        void onSuccess(final MobileInfoApi.IdListResult data);
        void onJson(final String json);
    }

    /**
     * Weak reference only; keep the listener alive elsewhere until the reply comes back.
     */
    public MobileBlackListCheckRequest(MobileBlackListCheckListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        MobileBlackListCheckListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("MobileBlackListCheckRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else if (response != null)
        {
            // Only a non-null reply gets here; with no error and no reply, nothing is called.
            try
            {
                // onJson fires before parsing, so a parse failure still delivers the raw text
                // first and then onError.
                listener.onJson(response.toString());

                MobileInfoApi.IdListResult idListResult = new MobileInfoApi.IdListResult();
                // Fills idListResult in place; a JSONException is turned into onError with the raw
                // reply and clears the stored reply.
                MobileInfoApi.parseIdListResult(response, idListResult);
                listener.onSuccess(idListResult);
            }
            catch (JSONException ex)
            {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Returns after a log line, without any callback to the listener.
            AppLogger.warn("website is not ready yet at ClearFlagAndGivePointRequest.send().");
            return;
        }
        HashMap requestParams = new HashMap<>();
        // params stays null unless setParameter ran before send.
        MobileInfoApi.putMobileInfo(requestParams, params);
        request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckMobileBlack.ashx", responseListener, errorListener, requestParams, null);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate()
    {
        if (request != null)
        {
            // Cancels only a request that send actually queued.
            request.cancel();
        }
    }

    public void setParameter(JSONObject params)
    {
        this.params = params;
    }

    private WeakReference<MobileBlackListCheckListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private JSONObject params = null;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(final JSONObject response)
        {
            AppLogger.debug("MobileBlackListCheckRequest response :\n" + response);
            MobileBlackListCheckRequest.this.response = response;
            MobileBlackListCheckRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty())
            {
                // After this fallback the text is never empty, so a failure always takes the
                // onError branch.
                errorMessage = error.toString();
            }
            MobileBlackListCheckRequest.this.response = null;
            MobileBlackListCheckRequest.this.deliver();
        }
    };
}
