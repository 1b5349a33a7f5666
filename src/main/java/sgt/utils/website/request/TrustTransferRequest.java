/*
 * Requests a trust transfer of a given amount from the website and reports the transfer number,
 * success flag and message to a weakly held Listener. The caller sets the amount with
 * setParameter() and then calls send(), which takes the AesCipher from WebsiteFacade, fills the
 * parameters through TransferStatusApi and queues a WebsiteRequest. Volley's callbacks store the
 * raw reply or an error message and call deliver(), which leads to parserAndTellListener(). There
 * the reply is base64-decoded, decrypted, parsed into a TransferResult and passed to onSuccess;
 * any failure goes to onError.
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
import app.webapi.TransferStatusApi;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class TrustTransferRequest extends NativeRequest {
	
	
	public interface Listener {
		public void onSuccess(int transferNo, boolean transferSuccess, String message);
		public void onError(String message);
	}
	
	
	/**
	 * Weak, so a pending transfer does not keep the listener alive; if it is gone at delivery, the
	 * outcome is only logged.
	 */
	private WeakReference<Listener>		listenerRef = null;
	private StringRequest						request = null;
	
	private String									response = null;
	/**
	 * Captured in send() and needed again to decrypt the reply, so the reply can only be read
	 * after send() has run.
	 */
	private AesCipher								cipher = null;
	private String									errorMessage = null;
	
	/**
	 * Defaults to 0 when setParameter() is not called before send().
	 */
	private int										transferAmount = 0;
	
	
	private Response.Listener<String>	responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(final String response) {
			AppLogger.debug("TrustTransferRequest response :\n" + response);
			TrustTransferRequest.this.response = response;
			deliver();
		}
	};
	
	
	private Response.ErrorListener		errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			TrustTransferRequest.this.errorMessage = error.getMessage();
			// Uses the HTTP status when Volley has no message; with no network response,
			// errorMessage stays null and the listener gets the empty-response error instead.
			if ((TrustTransferRequest.this.errorMessage == null) || (TrustTransferRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					TrustTransferRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				}
			}
			TrustTransferRequest.this.response = null;
			deliver();
		}
	};
	
	
	public TrustTransferRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("TrustTransferRequest::parserAndTellListener listener no longer existed.");
			return;
		}

        // An error message always wins over the reply, so nothing is decrypted on the error path.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
        	listener.onError(errorMessage);
        } else if ((response == null) || (response.length() == 0)) {
        	listener.onError("TrustTransferRequest reqeust has received an empty response.");
        } else {
			// The reply is base64 text of encrypted data: it is decoded, then decrypted; a null
			// result is reported with the raw reply.
			final byte[] decryptedResponse = cipher.decrypt(Base64Codec.decode(response));
			if (decryptedResponse == null) {
				listener.onError("got an exception during doing decryption from TransferVerifyRequest response string -\n" + response);
				return;
			}
			final String decryptedString = new String(decryptedResponse);
			AppLogger.debug("TransferVerifyRequest response decryption:\n" + decryptedString);
			try {
				final JSONObject jsonObject = new JSONObject(decryptedString);
				final TransferStatusApi.TransferResult transferResult = new TransferStatusApi.TransferResult();
				// parseResponse fills transferResult in place; its transferNo, success and message
				// become the three onSuccess arguments.
				TransferStatusApi.parseResponse(jsonObject, transferResult);
            	listener.onSuccess(transferResult.transferNo, transferResult.success, transferResult.message);
			} catch (final JSONException ex) {
        		listener.onError("got an exception during parsing json object in response:\n" + response.toString());
    			response = null;
			}
        }
	}
	
	public void send() {
		final WebsiteFacade website = WebsiteFacade.getInstance();
		// Without a facade the call returns after a warning, and the listener is never called.
		if (website == null) {
			AppLogger.warn("website is not ready yet at TrustTransferRequest.send().");
			return;
		}
		
		this.cipher = website.getConfig();
		final HashMap params = new HashMap<>();
		// Uses transferAmount as set before this call.
		TransferStatusApi.fillParams(params, this.transferAmount);
		
		request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TrustTransfer.ashx",
			responseListener, errorListener, params, cipher);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	/**
	 * Does nothing before send() has queued a request.
	 */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	public void setParameter(final int transferAmount) {
		this.transferAmount = transferAmount;
	}
	
}
