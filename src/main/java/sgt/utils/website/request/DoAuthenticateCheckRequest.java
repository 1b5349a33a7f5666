/*
 * Checks an authentication code with the website and reports the server's result code and message
 * to a weakly held Listener. The caller sets the account, code, type and optional extra through
 * setParameter(), then calls send(), which takes the AesCipher from WebsiteFacade and queues an
 * encrypted POST on the data service. Volley's callbacks store the raw reply or an error message
 * and call deliver(), which reaches parserAndTellListener(). There the reply is base64-decoded,
 * decrypted and parsed into a VerifyParams.VerifyResult, whose code and message go to onSuccess;
 * every failure goes to onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.VerifyParams;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class DoAuthenticateCheckRequest extends NativeRequest {
	
	
	public interface Listener {
		public void onSuccess(int resultCode, String resultMessage);
		public void onError(String message);
	}
	
	
	/**
	 * Weak, so a pending check does not keep the listener alive; if it is gone at delivery, the
	 * outcome is only logged.
	 */
	private WeakReference<Listener>					listenerRef = null;
	private StringRequest							request = null;
	
	private String									response = null;
	/**
	 * Set in send() and needed later to decrypt the reply.
	 */
	private AesCipher								cipher = null;
	private String									errorMessage = null;
	
	private String									accountName = null;
	private String									authCode = null;
	private int										authType = 0;
	
	/**
	 * Optional fourth value for putVerifyCode; only the four-argument setParameter writes it, so
	 * it stays null otherwise.
	 */
	private String									extra = null;
	
	
	private Response.Listener<String>	responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(final String response) {
			AppLogger.debug("DoAuthenticateCheckRequest response :\n" + response);
			DoAuthenticateCheckRequest.this.response = response;
			deliver();
		}
	};
	
	private Response.ErrorListener		errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			DoAuthenticateCheckRequest.this.errorMessage = error.getMessage();
			// Falls back to the HTTP status when Volley has no message; with neither, errorMessage
			// stays null and the empty-response branch reports the failure.
			if ((DoAuthenticateCheckRequest.this.errorMessage == null) || (DoAuthenticateCheckRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					DoAuthenticateCheckRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				}
			}
			DoAuthenticateCheckRequest.this.response = null;
			deliver();
		}
	};
	
	
	public DoAuthenticateCheckRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("DoAuthenticateCheckRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// An error message wins over any reply, so a failed send() or network error is never
		// parsed.
		if ((errorMessage != null) && (errorMessage.length() > 0)) {
			listener.onError(errorMessage);
		} else if ((response == null) || (response.length() == 0)) {
			listener.onError("DoAuthenticateCheck reqeust has received an empty response.");
		} else {
			// Decodes base64 before decrypting; a null result means decryption failed and the raw
			// reply is included in the error.
			final byte[] decryptedResponse = cipher.decrypt(Base64Codec.decode(response));
			if (decryptedResponse == null) {
				listener.onError("got an exception during doing decryption from DoAuthenticateCheckRequest response string -\n" + response);
				return;
			}
			final String decryptedString = new String(decryptedResponse);
			try {
				final JSONObject jsonObject = new JSONObject(decryptedString);
				final VerifyParams.VerifyResult result = new VerifyParams.VerifyResult();
				// parseVerifyResult fills result in place; its resultCode and resultMessage become
				// the onSuccess arguments.
				VerifyParams.parseVerifyResult(jsonObject, result);
				listener.onSuccess(result.resultCode, result.resultMessage);
			} catch (final org.json.JSONException ex) {
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	public void send() {
		final WebsiteFacade website = WebsiteFacade.getInstance();
		// Without a facade the method returns quietly and the listener is never called.
		if (website == null) {
			AppLogger.warn("website is not ready yet at DoAuthenticateCheckRequest.send().");
			return;
		}
		
		cipher = website.getConfig();
		// A missing cipher is reported through the listener at once, synchronously inside send(),
		// and no request is queued.
		if (cipher == null) {
			errorMessage = "config is not ready yet at DoAuthenticateCheckRequest.send().";
			deliver();
			return;
		}
		final HashMap	map = new HashMap<>();
		// Reads the fields set by setParameter(), so it must be called before send().
		VerifyParams.putVerifyCode(map, this.accountName, this.authCode, this.authType, this.extra);
		request = new WebsiteRequest(
				Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckAuthenticationCode.ashx",
				responseListener, errorListener, map, cipher);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	/**
	 * Leaves extra untouched, so a value from an earlier four-argument call is still sent.
	 */
	public void setParameter(final String accountName, final String authCode, final int authType) {
		this.accountName = accountName;
		this.authCode = authCode;
		this.authType = authType;
	}
	
	public void setParameter(final String accountName, final String authCode, final int authType, final String extra) {
		this.accountName = accountName;
		this.authCode = authCode;
		this.authType = authType;
		this.extra = extra;
	}
	
	/**
	 * Does nothing if send() never queued a request.
	 */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
}
