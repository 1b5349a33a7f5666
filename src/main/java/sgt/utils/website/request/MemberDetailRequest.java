/*
 * Loads member detail data from the GetMemberDetailData endpoint and spreads the parsed fields
 * over the listener's onSuccess arguments. send queues a POST with no parameter map. The callbacks
 * store the JSON reply or an error text and call deliver. parserAndTellListener reports an error
 * if one was recorded, otherwise parses the reply with UserInfoParser. terminate cancels the
 * queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.UserInfoParser;

public class MemberDetailRequest extends NativeRequest
{
    /**
     * Held weakly, so this request does not keep the listener alive; a collected listener gets
     * nothing.
     */
    private WeakReference<MemberDetailListener> listener   = null;
    private JsonObjectRequest                   request    = null;
    private JSONObject                          response   = null;
    private String                              errorMessage     = null;

    public MemberDetailRequest(MemberDetailListener p_listener)
    {
        super(false);
        listener  = new WeakReference<>(p_listener);
    }

    public static interface MemberDetailListener
    {
        /**
         * The arguments come from UserInfo in this order. Where the names differ: phone fills
         * telephone, zoneId fills houseId, and invoiceZoneId fills invoiceHouseId.
         */
        public abstract void onSuccess(
                String mobile,
                String birthday,
                String email,
                int invoiceType,
                String invoiceRecipient,
                String telephone,
                String address,
                String houseId,
                String invoiceAddress,
                String invoiceHouseId);
        public abstract void onError(String strMessage);
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener =
    new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("GetMemberDetailDataRequest response :\n" + p_response);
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
                // Using toString when there is no network response keeps errorMessage non-empty,
                // so parserAndTellListener takes its error branch.
                if (error.networkResponse != null)
                    errorMessage  = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        MemberDetailListener  l  = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetMemberDetailDataRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // The explicit return keeps an error from also being parsed as a success.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            l.onError(errorMessage);
            return;
        }
        // When neither an error nor a reply was recorded, the method returns without calling the
        // listener.
        if (response == null)
            return;
        try
        {
            UserInfoParser.UserInfo    result  = new UserInfoParser.UserInfo();
            UserInfoParser.parseUserInfo(response, result);
            l.onSuccess(result.mobile,
                        result.birthday,
                        result.email,
                        result.invoiceType,
                        result.invoiceRecipient,
                        result.phone,
                        result.address,
                        result.zoneId,
                        result.invoiceAddress,
                        result.invoiceZoneId);
        }
        catch (JSONException ex)
        {
            // The whole reply JSON goes into the error text, so the payload that failed to parse
            // can be seen.
            l.onError("got an exception during parsing json object in response:\n" + response.toString());
            response = null;
        }
    }

    public void send()
    {
        // Without a facade only a warning is logged, and no request is queued.
        if (WebsiteFacade.getInstance() == null)
            AppLogger.warn("website is not ready yet at GetMemberDetailDataRequest.send().");
        else
        {
            // Uses the constructor form without a parameter map, so the POST carries no fields set
            // by this class.
            request = new WebsiteJsonObjectRequest(Request.Method.POST,
                                                   WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetMemberDetailData.ashx",
                                                   responseListener, errorListener);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate()
    {
        // Does nothing before send, because request is still null.
        if (request != null)
            request.cancel();
    }
}
