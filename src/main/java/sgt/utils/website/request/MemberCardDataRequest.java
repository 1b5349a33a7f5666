/*
 * Fetches member card data in two POSTs. send() puts key parameters from an RSA cipher into a
 * GetKey request. The reply's "Data" is decoded by that same RSA cipher into an AES key and IV,
 * which are checked, installed in the WebsiteFacade config and synced, and the resulting cipher
 * goes into a second request for the card data. That reply arrives as Base64 text, and
 * parserAndTellListener decrypts it with the same AES cipher and parses the JSON into a VipInfo.
 * Failures in either step are stored in errorMessage and passed on via deliver().
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.VipInfoParser;

import crypto.AesCipher;
import crypto.RsaCipher;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

/**
 * A request to get Member Card data.
 *
 */
public class MemberCardDataRequest extends NativeRequest {
    public interface MemberCardDataListener {
        void onSuccess(VipInfoParser.VipInfo vipInfo);
        void onError(String serverMsg);
    }

    private WeakReference<MemberCardDataListener> listener = null;
    /**
     * The second, card-data request; null until the key reply has been handled.
     */
    private WebsiteRequest request = null;

    /**
     * Raw Base64 reply of the card-data request; most failure paths clear it so an earlier reply
     * is not parsed.
     */
    private String cardData = null;
    private String errorMessage = null;
    /**
     * One RSA instance for the whole exchange: it supplies the key parameters in send() and
     * decodes the server's "Data" reply, so both steps use the same key material.
     */
    private final RsaCipher keyEncrypter = new RsaCipher();
    /**
     * Set only after the key exchange succeeds; parserAndTellListener decrypts the card reply with
     * it.
     */
    private AesCipher aesCipher = null;
    private JsonObjectRequest keyRequest = null;

    private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("MemberCardDataRequest response :\n" + response);
            cardData = response;
            deliver();
        }
    };

    private com.android.volley.Response.Listener<JSONObject> keyResponseListener
            = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetAESKey response : \n" + response.toString());

            AesParamsCodec.AesParams aesParams = new AesParamsCodec.AesParams();
            try {
                String data = response.getString("Data");
                // Writes the decoded key and IV into aesParams; a missing "Data" field throws
                // JSONException and ends the exchange here.
                AesParamsCodec.decodeAesParams(keyEncrypter, data, aesParams);
            } catch (JSONException e) {
                errorMessage = e.getMessage();
                cardData = null;
                deliver();
                return;
            }

            // validate the decoded key and iv.
            if ( aesParams.key.isEmpty() || aesParams.key.length() < 16 ||
                    aesParams.iv.isEmpty() || aesParams.iv.length() < 16 ) {
                errorMessage = "Data Parser Error !!";
                deliver();
                return;
            }

            try {
                // initConfig and syncWebsite run before getConfig, so the cipher is read only
                // after the newly decoded key and IV are installed.
                WebsiteFacade facade = WebsiteFacade.getInstance();
                facade.initConfig( aesParams.key, aesParams.iv );
                facade.syncWebsite();
                aesCipher = facade.getConfig();
            } catch (RemoteException r) {
                errorMessage = r.getMessage();
                cardData = null;
                deliver();
                return;
            }

            // after obtaining the AES params,
            // request the member card data.
            request = new WebsiteRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue( 1 )
                            + "/MobileApp/MemberCardDataNew2.ashx",
                    responseListener, errorListener, null, aesCipher);
            ServiceRegistry.getDataService().addRequest( request );
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by the key and card requests, so a failure in either step ends here; the
            // message falls back to status text such as "Http error code: 404" and may stay null
            // when neither source is available.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // When the message stayed null, clearing cardData makes parserAndTellListener report
            // an empty response.
            cardData = null;
            deliver();
        }
    };

    public MemberCardDataRequest(MemberCardDataListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        MemberCardDataListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("MemberCardDataRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );
        } else {
            // Also catches an empty body from the card endpoint.
            if ( cardData == null || cardData.length() == 0 ) {
                listener.onError("MemberCardDataRequest has received an empty response.");
                return;
            }

            // Reaching here needs a non-empty cardData, which only the card request's listener
            // sets, and that request is queued after aesCipher is assigned.
            byte [] responseDecryption = aesCipher.decrypt( Base64Codec.decode(cardData) );
            if ( responseDecryption == null ) {
                listener.onError( "got an exception during doing decryption from MemberCardDataRequest response string -\n"
                        + cardData );
                return;
            }
            // new String(byte[]) decodes with the platform default charset.
            String responseStr = new String(responseDecryption);
            AppLogger.debug("MemberCardDataRequest response : \n" + responseStr);

            try {
                JSONObject json = new JSONObject (responseStr);
                // parse the decrypted response into the member card info.
                final VipInfoParser.VipInfo info = new VipInfoParser.VipInfo();
                // Fills info from the decrypted JSON; a parse failure is reported with the
                // decrypted text and cardData is cleared.
                VipInfoParser.parseVipData( json, info );
                listener.onSuccess( info );
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError( "got an exception during parsing login result from a json string -\n"
                        + responseStr );
                cardData = null;
            }
        }
    }

    public void send() {
        // A missing facade is only logged; no request is queued and the listener is not called.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at " +
                    "ChangePasswordSubmitCommand.execute().");
            return;
        }

        // Construct the GetKey parameters from the RSA cipher.
        HashMap<String, Object> keyParams = new HashMap<>();
        // Adds the key parameters from keyEncrypter that the server needs for its reply.
        AesParamsCodec.putKey(keyEncrypter, keyParams);

        // A plain JsonObjectRequest with no AES cipher, since no AES cipher exists until its reply
        // is decoded.
        keyRequest = new JsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/MobileApp/GetKey.ashx",
                keyResponseListener, errorListener, keyParams, null);
        ServiceRegistry.getDataService().addRequest( keyRequest );
    }

    public void terminate() {
        // Either request may be in flight, so each one that exists is cancelled.
        if ( keyRequest != null ) {
            keyRequest.cancel();
        }
        if ( request != null ) {
            request.cancel();
        }
    }
}
