/*
 * Sends a member id and talk count to a website endpoint and reports the parsed
 * UpgradeApi.UpgradeResult to a listener. setParameter stores the two ints, and send hands them to
 * UpgradeApi.putUpgradeParams and queues a JSON-object POST on the shared data service. The Volley
 * callbacks store the reply or an error text and call the inherited deliver().
 * parserAndTellListener reports an error first and then the parsed reply, and terminate cancels
 * the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.UpgradeApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class SetMemberIMInfoRequest extends NativeRequest
{
    public interface SetMemberIMInfoListener
    {
        void onError(final String errorMessage);
        void onSuccess(final UpgradeApi.UpgradeResult result);
    }

    /**
     * The listener is held by a strong reference, so it stays reachable as long as this request
     * object does; the null check below fires only when null was passed here.
     */
    public SetMemberIMInfoRequest(SetMemberIMInfoListener l)
    {
        super(false);
        listener = l;
    }

    @Override
    protected void parserAndTellListener()
    {
        if (listener == null)
        {
            AppLogger.warn("SetMemberIMInfoRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else if (response != null)
        {
            // Reached only with a non-null reply; if neither an error text nor a reply is present,
            // no callback fires.
            try
            {
                UpgradeApi.UpgradeResult result = new UpgradeApi.UpgradeResult();
                // Fills result in place; a JSONException becomes onError with the raw reply and
                // clears the stored reply.
                UpgradeApi.parseUpgradeResult(response, result);
                listener.onSuccess(result);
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
            // The not-ready case records an error and goes through deliver, and no request is
            // queued.
            errorMessage = "website is not ready yet at SetMemberIMInfoRequest.send().";
            deliver();
        }
        else
        {
            HashMap params = new HashMap<>();
            // Both values default to 0 unless setParameter ran before send.
            UpgradeApi.putUpgradeParams(params, memberId, talkCount);

            request = new WebsiteJsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SetMemberTalkCount.ashx", responseListener, errorListener, params, null);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void setParameter(int memberId, int talkCount)
    {
        this.memberId = memberId;
        this.talkCount = talkCount;
    }

    public void terminate()
    {
        // Does nothing before a request has been queued.
        if (request != null)
        {
            request.cancel();
        }
    }

    private SetMemberIMInfoListener listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private int memberId = 0;
    private int talkCount = 0;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            AppLogger.debug("SetMemberIMInfoRequest response :\n" + response.toString());
            SetMemberIMInfoRequest.this.response = response;
            SetMemberIMInfoRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // There is no toString fallback here. A failure with neither a message nor a network
            // response leaves the text empty and the reply null, so the listener is not called at
            // all.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            SetMemberIMInfoRequest.this.response = null;
            SetMemberIMInfoRequest.this.deliver();
        }
    };

}
