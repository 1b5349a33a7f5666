/*
 * Retrieves the store SKU list for an activity type, where the reply body arrives as Base64 text
 * of encrypted data. send takes the AesCipher from the facade's getConfig, keeps it in decryptor,
 * builds a form POST with the activity-type parameter and passes the same cipher to the request.
 * The Volley callbacks store the encrypted text or an error text and call the inherited deliver().
 * parserAndTellListener then Base64-decodes, decrypts and parses the JSON, passing a
 * StoreSkuResult to a weakly held listener.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.StoreSkuParser;
import codec.Base64Codec;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetSkuListRequest extends NativeRequest
{
    public interface GetSkuListListener
    {
        void onError(final String errorMessage);

        void onSuccess(final StoreSkuParser.StoreSkuResult data);
    }

    public GetSkuListRequest(GetSkuListListener listener)
    {
        super(false);
        // Weak reference only; the caller must keep the listener alive until the reply arrives.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        GetSkuListListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("GetSkuListRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else
        {
            // Reached only after a success callback, because the error listener always leaves a
            // non-empty text, so the branch above wins on failure. The steps run in a fixed order:
            // Base64 decode first, then decrypt with the cipher obtained in send.
            byte[] decryptedData = decryptor.decrypt(Base64Codec.decode(encryptedResponse));
            // A null from decrypt is treated as failure and reported together with the encrypted
            // text.
            if (decryptedData == null)
            {
                listener.onError("got an exception during doing decryption from response string -\n" + encryptedResponse);
            }
            else
            {
                // Converts the bytes with the platform default charset.
                String dataString = new String(decryptedData);
                AppLogger.debug("GetSkuListRequest response decryption: \n" + dataString);

                try
                {
                    JSONObject jsonObject = new JSONObject(dataString);
                    StoreSkuParser.StoreSkuResult storeSkuResult = new StoreSkuParser.StoreSkuResult();
                    StoreSkuParser.parseStoreSkus(jsonObject, storeSkuResult);
                    listener.onSuccess(storeSkuResult);
                }
                catch (JSONException jx)
                {
                    // Here the JSON failure passes only the exception message, not the decrypted
                    // text.
                    listener.onError(jx.getMessage());
                }
            }
        }
    }

    public void send()
    {
        WebsiteFacade instance = WebsiteFacade.getInstance();
        if (instance == null)
        {
            // The not-ready case reports through deliver, so no request is queued.
            errorMessage = "website is not ready yet at GetSkuListRequest.send().";
            deliver();
            return;
        }

        // Kept on the object because parserAndTellListener reuses it for decryption after the
        // reply arrives.
        decryptor = instance.getConfig();

        HashMap params = new HashMap<>();
        // param stays 0 unless setParameter ran before send.
        StoreSkuParser.putStoreActivityType(params, param);

        request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetSkuList.ashx", responseListener, errorListener, params, decryptor);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate()
    {
        if (request != null)
        {
            request.cancel();
        }
    }

    public void setParameter(int p)
    {
        param = p;
    }

    private WeakReference<GetSkuListListener> listenerRef = null;
    private AesCipher decryptor = null;
    private StringRequest request = null;
    private String encryptedResponse = null;
    private String errorMessage = null;
    private int param = 0;

    Response.Listener<String> responseListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            AppLogger.debug("GetSkuListRequest response : \n" + response);
            encryptedResponse = response;
            // Clears any earlier error, so a success on this object is not masked by the error
            // check.
            errorMessage = null;
            GetSkuListRequest.this.deliver();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(final VolleyError error)
        {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // This final fallback guarantees a non-empty message; for example, a failure without a
            // network response still yields the error's own text.
            if (errorMessage == null || errorMessage.isEmpty())
            {
                errorMessage = error.toString();
            }
            encryptedResponse = null;
            GetSkuListRequest.this.deliver();
        }
    };
}
