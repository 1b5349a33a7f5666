/*
 * Submits a gift exchange to the website and reports the parsed submit result. setParameter stores
 * seven values, and send puts them in the map with AddressParamsParser.putAddressParams and queues
 * a WebsiteJsonObjectRequest with no cipher of its own. With no facade, send stores a "not ready"
 * error and delivers at once. The Volley callbacks store the JSON reply or an error text, each
 * clearing the other, then call deliver. parserAndTellListener reports the error or parses the
 * reply into a SubmitResult.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AddressParamsParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GiftCenterExchangeRequest extends NativeRequest
{
    private WeakReference<GiftCenterExchangeListener> listener = null;
    private JsonObjectRequest request = null;
    /**
     * The JSON reply as Volley delivered it; null after an error.
     */
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Request inputs stored by setParameter and read only when send builds the map; they stay 0 or
     * null until set.
     */
    private long giftId = 0;
    private int count = 0;
    private String exchangeToken = null;
    private String sessionId = null;
    private String memberId = null;
    private String rewardCode = null;
    private String channel = null;

    public interface GiftCenterExchangeListener
    {
        void onSuccess(AddressParamsParser.SubmitResult p);
        void onFailure(String error);
    }

    public GiftCenterExchangeRequest(GiftCenterExchangeListener l)
    {
        super(false);
        listener = new WeakReference<>(l);
    }

    @Override
    protected void parserAndTellListener()
    {
        GiftCenterExchangeListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("GiftCenterExchangeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // The error is checked first; the error listener always clears response, so after an error
        // there is no reply to parse.
        if (errorMessage != null && errorMessage.length()>0)
        {
            l.onFailure(errorMessage);
            return ;
        }

        try
        {
            AddressParamsParser.SubmitResult p = new AddressParamsParser.SubmitResult();
            // parseSubmitResult fills p in place; a JSONException it throws goes to onFailure with
            // its message.
            AddressParamsParser.parseSubmitResult(response, p);
            l.onSuccess(p);
        }
        catch(JSONException e)
        {
            l.onFailure(e.getMessage());
        }
    }

    Response.Listener<JSONObject> responseListener =
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    AppLogger.debug("GiftCenterExchangeRequest response : \n" + response);

                    GiftCenterExchangeRequest.this.response = response;
                    // Clears an error left by an earlier attempt, so this reply is what gets
                    // reported.
                    GiftCenterExchangeRequest.this.errorMessage = null;
                    GiftCenterExchangeRequest.this.deliver();
                }
            };

    Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    GiftCenterExchangeRequest.this.errorMessage = error.getMessage();
                    // When Volley gives no message, fall back to an "Http error code" text built
                    // from the network response. With no network response the error's own text is
                    // used.
                    if( (GiftCenterExchangeRequest.this.errorMessage == null || GiftCenterExchangeRequest.this.errorMessage.isEmpty())
                            && error.networkResponse != null )
                        GiftCenterExchangeRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    if( GiftCenterExchangeRequest.this.errorMessage == null || GiftCenterExchangeRequest.this.errorMessage.isEmpty() )
                        GiftCenterExchangeRequest.this.errorMessage = error.toString();

                    // The reply is cleared so JSON from an earlier success is not kept beside the
                    // error.
                    GiftCenterExchangeRequest.this.response = null;
                    GiftCenterExchangeRequest.this.deliver();
                }
            };

    public void send()
    {
        // With no facade the failure still reaches the listener through deliver instead of being
        // only logged.
        if( WebsiteFacade.getInstance() == null )
        {
            errorMessage = "website is not ready yet at GiftCenterExchangeRequest.send().";
            deliver();
        }
        else
        {
            Map<String, Object> mapParms = new HashMap<>();
            AddressParamsParser.putAddressParams(mapParms, giftId, count, exchangeToken, sessionId, memberId, rewardCode, channel);

            // The last argument is null, so no cipher is given here; WebsiteJsonObjectRequest
            // supplies the facade's config as its final argument.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GiftCenterExchange.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    null);
            ServiceRegistry.getDataService().add(request);
        }
    }

    /**
     * Call before send; values are stored without checks.
     */
    public void setParameter( long id, int c, String token, String session, String member, String reward, String ch)
    {
        giftId = id;
        count = c;
        exchangeToken = token;
        sessionId = session;
        memberId = member;
        rewardCode = reward;
        channel = ch;
    }

    /**
     * Volley calls neither listener for a cancelled request; before send this does nothing.
     */
    public void terminate()
    {
        if( request != null )
            request.cancel();
    }
}
