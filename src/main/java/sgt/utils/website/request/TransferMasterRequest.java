/*
 * Requests a transfer list from the website and passes the decrypted, parsed records to a
 * listener. send takes an AES cipher from the website facade and keeps it, encodes four query
 * values into the POST body and queues a string request that also receives the cipher. The reply
 * arrives as Base64 text. parserAndTellListener decodes it, decrypts it with the stored cipher,
 * parses the JSON and reports the total count and items. Because the cipher is set only in send,
 * parsing depends on send having run first.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import crypto.AesCipher;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.TransferListApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Sending a transfer master request to website and tell external listener about validated result of this request.
 */
public class TransferMasterRequest extends NativeRequest
{
    /** Any object can use this interface to get message when a transfer request has terminated and return transferMaster array. */
    public interface TransferMasterListener
    {
        /** Called when response to this request is sent successfully */
        void onSuccess(int totalRecord, List<TransferListApi.TransferItem> items);

        /** Called when the request fails, with an error message (http status code error, exception) */
        void onError(String errorMessage);
    }

    /**
     * Weak reference: a collected listener means the result is logged and dropped.
     */
    private WeakReference<TransferMasterListener> listener = null;
    private StringRequest request = null;
    /**
     * The raw Base64 reply text; it is decoded and decrypted only in parserAndTellListener.
     */
    private String responseBody = null;
    /** Handed to the request and used to decrypt the response from server. */
    private AesCipher decryptor = null;
    private String errorMessage = null;
    /**
     * The four values are passed to putQueryParams in this order; they keep their defaults (false,
     * 0, 0, 0) unless setParameter is called before send.
     */
    private boolean flag= false;
    private int firstValue=0;
    private int secondValue=0;
    private int thirdValue=0;

    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("TransferMasterRequest response :\n" + response);
            // Stores the still-encrypted text for the parsing step.
            responseBody = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Example: no message and a 502 response gives "Http error code: 502".
            if ((errorMessage == null || errorMessage.isEmpty()) &&
                    error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            responseBody = null;
            deliver();
        }
    };

    public TransferMasterRequest(TransferMasterListener listener1)
    {
        super(false);

        listener = new WeakReference<>(listener1);
    }

    @Override
    protected void parserAndTellListener()
    {
        TransferMasterListener treePtr = listener.get();

        if(treePtr == null)
        {
            AppLogger.warn("TransferMasterRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text first, then a null or empty body; only a non-empty body is decoded.
        if(errorMessage != null && errorMessage.length() > 0)
        {
            treePtr.onError(errorMessage);
        }
        else if(responseBody == null || responseBody.length() == 0)
        {
            treePtr.onError("TransferMasterRequest reqeust has received an empty response.");
        }
        else
        {
            // Base64-decodes the body and decrypts the bytes with the cipher stored in send; a
            // null result is treated as a failed decryption and reported with the raw body.
            byte[] resp = decryptor.decrypt(Base64Codec.decode(responseBody));
            if (resp == null)
            {
                treePtr.onError("got an exception during doing decryption from transfer master response string -\n" + responseBody);
                return;
            }

            // Converts the bytes with the platform default charset.
            String decrypted = new String(resp);
            AppLogger.debug("TransferMasterRequest response decryption:\n" + decrypted);

            try {
                // Parses the decrypted text; malformed JSON throws JSONException and goes to the
                // catch below.
                JSONObject json = new JSONObject(decrypted);

                TransferListApi.TransferListResult transferList =
                        new TransferListApi.TransferListResult();
                // parseTransfers fills totalRecord and items, and both go to onSuccess.
                TransferListApi.parseTransfers(json, transferList);

                // tell the caller last request has completed
                treePtr.onSuccess(transferList.totalRecord, transferList.items);
            } catch (JSONException exception) {
                treePtr.onError("got an exception during parsing json object in response:\n" +
                    decrypted);
                // Drops the body once its parse failure has been reported.
                responseBody = null;
            }
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();

        if(website == null)
        {
            // Without a facade only a warning is logged; no cipher is stored and the listener gets
            // no callback.
            AppLogger.warn("website is not ready yet at TransferMasterRequest.send().");
        }
        else
        {
            // Stored before the request is queued so that the same cipher is available when the
            // reply is parsed.
            decryptor = website.getConfig();

            HashMap<String, Object> params = new HashMap<>();
            TransferListApi.putQueryParams(params, flag, firstValue,secondValue,thirdValue);

            // WebsiteRequest also receives the cipher; the URL is getValue(1) plus the
            // transfer-master path.
            request = new WebsiteRequest(Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferMaster.ashx",
                    successListener, errorListener, params, decryptor);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    /**
     * Sets the query values that send will post; call it before send.
     */
    public void setParameter(boolean flag, int firstValue, int secondValue, int thirdValue) {
        this.flag = flag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    /**
     * Cancels the queued request if one exists; if send never built one, nothing happens.
     */
    public void terminate()
    {
        if(request != null)
            request.cancel();
    }

}
