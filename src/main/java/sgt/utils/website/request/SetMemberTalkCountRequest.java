/*
 * Sends a member id with a page index and page size to the NewSetMemberTalkCount endpoint and
 * reports the parsed UpResult to a listener. setParameter stores the three ints, and send packs
 * them into the POST parameters. The Volley callbacks record the JSON reply or an error text and
 * call deliver. parserAndTellListener turns those fields into one listener call. A missing facade
 * goes through the same path, because send sets errorMessage before deliver. terminate cancels the
 * queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.UpCountApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class SetMemberTalkCountRequest extends NativeRequest
{
    /**
     * A plain strong reference, unlike the weak listeners of the sibling requests. The null check
     * in parserAndTellListener therefore matters only when the constructor was given null.
     */
    private SetMemberTalkCountListener      listener   = null;
    private JsonObjectRequest               request    = null;
    private JSONObject                      response   = null;
    private String                          errorMessage        = null;
    /**
     * Zero is sent for any of the three values that setParameter did not set.
     */
    private int                             memberId            = 0;
    private int                             pageIndex           = 0;
    private int                             pageSize            = 0;
    private com.android.volley.Response.Listener<JSONObject> responseListener =
    new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("SetMemberTotalTalkCountRequest response :\n" + p_response.toString());
            response = p_response;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener =
    new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty())
            {
            	 // Using toString when there is no network response keeps the text non-empty, so a
            	 // failure without a status code still reaches onError.
            	 if (error.networkResponse != null)
                 errorMessage  = "Http error code: " + error.networkResponse.statusCode;
            	 else
                 errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public SetMemberTalkCountRequest(SetMemberTalkCountListener p_listener)
    {
        super(false);
        listener  = p_listener;
    }

    public static interface SetMemberTalkCountListener
    {
        public abstract void onSuccess(UpCountApi.UpResult result);
        public abstract void onError(String strMessage);
    }

    @Override
    protected void parserAndTellListener()
    {
        if (listener == null)
        {
            AppLogger.warn("SetMemberTotalTalkCountRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // The error text is checked before the reply, and the return keeps an error from also
        // being parsed.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }
        // When neither an error nor a reply was recorded, nothing is reported.
        if (response == null)
            return;
        try
        {
            UpCountApi.UpResult result  = new UpCountApi.UpResult();
            UpCountApi.parseUpResult(response, result);
            listener.onSuccess(result);
            return;
        }
        catch (JSONException e)
        {
            // The whole reply JSON goes into the error text, so the payload that failed to parse
            // can be seen.
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            response = null;
        }
    }

    public void send()
    {
    	if (WebsiteFacade.getInstance() == null)
    	{
        	// The missing facade becomes an onError call through deliver, not only a log line.
        	errorMessage      = "website is not ready yet at SetMemberTotalTalkCountRequest.send().";
    		deliver();
    	}
    	else
    	{
    		HashMap<String, Object> params = new HashMap<>();
    		UpCountApi.putUpCounts(params, memberId, pageIndex, pageSize);
    		request  = new WebsiteJsonObjectRequest(Request.Method.POST,
    		                                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/NewSetMemberTalkCount.ashx",
    		                                        responseListener,
    		                                        errorListener,
                                                    params,
                                                    null);
    		ServiceRegistry.getDataService().addRequest(request);
    	}
    }

    public void setParameter(int memberId, int pageIndex, int pageSize)
    {
        this.memberId   = memberId;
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
