/*
 * Posts a signed in-app billing check to InAppBillingCheck.aspx and reports the decrypted
 * signature result to a weakly held listener. The caller sets billingCheckData with setParameter
 * and then calls send. send signs the params and queues a WebsiteRequest that carries the facade's
 * cipher. The Volley callbacks store either the raw reply text or an error message and then call
 * deliver. parserAndTellListener reads those same fields, decrypting and parsing the JSON when
 * there is no error.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.SignatureApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderRequest extends NativeRequest
{
	/**
	 * Held weakly so this request does not keep its listener alive; once the listener is
	 * collected, results are dropped with a warning.
	 */
	private WeakReference<CancelOrderListener> listenerRef = null;
	/**
	 * Set in send and reused to decrypt the reply, so decryption depends on send having reached
	 * its network branch.
	 */
	private AesCipher cipher = null;
	private StringRequest request = null;
	private String encryptedResponse = null;
	private String errorMessage = null;
	/**
	 * Always 0; passed as the status argument of putSignedPayload.
	 */
	private final int statusCode = 0;
	private String billingCheckData = null;

	public CancelOrderRequest(CancelOrderListener listener)
	{
		super(false);

		listenerRef = new WeakReference<CancelOrderListener>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		CancelOrderListener listener = listenerRef.get();

		if (null == listener)
		{
			AppLogger.warn("CancelOrderRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// An error stored by send or by the error listener takes priority over any reply text.
		if (null != errorMessage && errorMessage.length() > 0)
		{
			listener.onError(errorMessage);
			return;
		}

		// the response body is Base64 text of the encrypted JSON
		byte[] install = cipher.decrypt(Base64Codec.decode(encryptedResponse));
		// A null result means decryption failed; the raw reply text goes into the message.
		if (null == install)
		{
			listener.onError("got an exception during doing decryption from response string -\n" + encryptedResponse);
			return;
		}

		String content = new String(install);
		AppLogger.debug("CancelOrderRequest response decryption: \n" + content);
		try
		{
			SignatureApi.SignatureResult result = new SignatureApi.SignatureResult();
			JSONObject json = new JSONObject(content);
			SignatureApi.parseSignatureResult(json, result);
			listener.onSuccess(result);
		}
		catch (JSONException e)
		{
			listener.onError(e.getMessage());
		}
	}

	public void send()
	{
		WebsiteFacade website = WebsiteFacade.getInstance();
		if (null == website)
		{
			// With no facade there is no cipher or URL, but the error still goes through deliver
			// so the listener can get onError.
			errorMessage = "website is not ready yet at CancelOrderRequest.send().";
			deliver();
		}
		else
		{
			cipher = website.getConfig();

			HashMap<String, Object> params = new HashMap<String, Object>();
			// Signs status 0, two null fields and billingCheckData, which is null unless
			// setParameter ran first.
			SignatureApi.putSignedPayload(params, statusCode, null, null, billingCheckData);

			String url = WebsiteFacade.getInstance().getValue(1) + "/WebAPI/Android/InAppBillingCheck.aspx";
			request = new WebsiteRequest(Request.Method.POST, url, responseListener, errorListener, params, cipher);

			ServiceRegistry.getDataService().add(request);
		}
	}

	public void terminate()
	{
		if (null != request)
			request.cancel();
	}

	com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>()
	{
		@Override
		public void onResponse(String responseData)
		{
			AppLogger.debug("CancelOrderRequest response : \n" + responseData);
			// Clearing errorMessage stops an earlier failure from masking this reply.
			encryptedResponse = responseData;
			errorMessage = null;
			deliver();
		}
	};

	com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			errorMessage = error.getMessage();
			// Builds a non-empty message: the exception text, else the HTTP status such as "Http
			// error code: 500", else the error's toString.
			if (null == errorMessage ||  errorMessage.isEmpty())
			{
				if (null != error.networkResponse)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
				else
					errorMessage = error.toString();
			}
			encryptedResponse = null;
			deliver();
		}
	};

	public interface CancelOrderListener
	{
		void onSuccess(SignatureApi.SignatureResult result);
		void onError(String errorMessage);
	}

	/**
	 * Takes effect only if called before send, because send reads the field when it builds the
	 * params.
	 */
	public void setParameter(String billingCheckData)
	{
		this.billingCheckData = billingCheckData;
	}
}
