/*
 * Sends a member's edited profile details to the website as an encrypted POST and reports the
 * outcome to a listener. The caller stores the ten values with setParameter, then calls send,
 * which takes the cipher from WebsiteFacade, builds the parameter map and queues a WebsiteRequest
 * on the data service. The Volley callbacks store either the raw body or an error text and call
 * deliver. parserAndTellListener turns that state into one onFailure or onSuccess call, or into a
 * log line if the listener is gone. terminate cancels the queued request.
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

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.ProfileUpdateApi;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class EditMemberDetailDataRequest extends NativeRequest
{
    /**
     * Weak so this request does not keep the caller alive; once the listener is collected the
     * result is only logged.
     */
    private WeakReference<EditMemberDetailListener> listener = null;
    private StringRequest request = null;
    private String responseBody = null;
    /**
     * Cipher from WebsiteFacade.getConfig(), set in send; it goes to the request and also decrypts
     * the reply, so the reply can only be read after send found a facade.
     */
    private AesCipher encryptor = null;
    private String errorMessage = null;

    private String firstName = null;
    private String lastName = null;
    private String email = null;
    /**
     * Passed unchanged to ProfileUpdateApi.fillProfileParams, which decides how it is encoded; 0
     * until setParameter is called.
     */
    private int gender = 0;
    private String birthday = null;
    private String phone = null;
    private String address = null;
    private String city = null;
    private String province = null;
    private String postcode = null;

    public interface EditMemberDetailListener
    {
        void onSuccess(int errCode, String error);
        void onFailure(String error);
    }

    public EditMemberDetailDataRequest(EditMemberDetailListener l)
    {
        super(false);
        listener = new WeakReference<>(l);
    }

    @Override
    protected void parserAndTellListener()
    {
        EditMemberDetailListener l = listener.get();
        if (l == null)
        {
            AppLogger.warn("EditMemberDetailDataRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // A stored error wins over any body, so a failed call never reaches decryption.
        if (errorMessage != null && errorMessage.length()>0)
        {
            l.onFailure(errorMessage);
            return;
        }
        if( responseBody == null || responseBody.length() == 0 )
        {
            l.onFailure("EditMemberDetailDataRequest reqeust has received an empty response.");
            return;
        }
        // The body is Base64 text: it is decoded to bytes, then decrypted with the same cipher the
        // request used, and a null result is treated as a failed decryption.
        byte [] decryptionBody = encryptor.decrypt(Base64Codec.decode(responseBody));
        if( decryptionBody == null )
        {
            l.onFailure("got an exception during doing decryption from change Profile response string -\n" + responseBody);
            return;
        }
        // Bytes become text with the platform default charset.
        String decryptedResponse = new String(decryptionBody);

        AppLogger.debug("EditMemberDetailDataRequest response decryption:\n"+decryptedResponse);

        try
        {
            JSONObject jobj = new JSONObject(decryptedResponse);

            // parseProfileResult fills pr in place; its resultCode and resultMessage are passed on
            // as they are, so a code the server sends back still arrives through onSuccess.
            ProfileUpdateApi.ProfileResult pr = new ProfileUpdateApi.ProfileResult();
            ProfileUpdateApi.parseProfileResult(jobj, pr);

            l.onSuccess(pr.resultCode, pr.resultMessage);
        }
        catch (JSONException e)
        {
            l.onFailure("got an exception during parsing json object in response:\n"+responseBody.toString());
            // The unparsable body is dropped once it has been reported.
            responseBody = null;
        }
    }

    private Response.Listener<String> responseListener =
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    AppLogger.debug("EditMemberDetailDataRequest response :\n" + response);
                    // The raw, still encrypted reply is kept for parserAndTellListener, and
                    // control passes to deliver.
                    responseBody = response;
                    EditMemberDetailDataRequest.this.deliver();
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Volley's message is used first; when it is empty and an HTTP reply exists,
                    // the status code is used instead, for example status 404 gives "Http error
                    // code: 404".
                    errorMessage = error.getMessage();
                    if( (errorMessage == null || errorMessage.isEmpty())
                            && error.networkResponse != null )
                        errorMessage = "Http error code: " + error.networkResponse.statusCode;

                    // Any earlier body is cleared so only the error is reported.
                    responseBody = null;
                    deliver();
                }
            };

    public void send()
    {
        WebsiteFacade wf = WebsiteFacade.getInstance();

        // Without a facade nothing is queued and the listener hears nothing; only a warning is
        // logged.
        if( wf != null )
        {
            encryptor = wf.getConfig();
            Map<String, Object> mapParms = new HashMap<String, Object>();

            ProfileUpdateApi.fillProfileParams(mapParms, firstName, lastName, email, gender, birthday, phone, address, city, province, postcode);

            // The address is the base from getValue(1) plus the endpoint path; the cipher goes
            // along with the map so the request side can apply it.
            request = new WebsiteRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/EditMemberDetailData.ashx",
                    responseListener,
                    errorListener,
                    mapParms,
                    encryptor);
            ServiceRegistry.getDataService().add(request);
        }
        else
        {
            AppLogger.warn("website is not ready yet at EditMemberDetailDataRequest.send().");
        }
    }

    /**
     * Call before send, since send reads these fields when building the map; values are stored
     * without checks.
     */
    public void setParameter(String fn, String ln, String em, int g, String bir, String pho, String addr, String cit, String prov, String post)
    {
        firstName = fn;
        lastName = ln;
        email = em;
        gender = g;
        birthday = bir;
        phone = pho;
        address = addr;
        city = cit;
        province = prov;
        postcode = post;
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
