/*
 * Posts a transfer number to the CheckTrustList endpoint and reports the server's result code to a
 * weakly held listener. send builds the parameter map from the value given to setParameter, takes
 * an AesCipher from the facade and queues the request. The Volley callbacks store either the
 * response text or an error message and then call deliver. parserAndTellListener Base64-decodes
 * the text, decrypts it with that same cipher, parses the plain text as JSON and passes the
 * extracted result code to onSuccess; any failure goes to onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.TransferNoApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

public class CheckTrustListRequest
	extends NativeRequest
{
	// listener to inform the caller of the CheckTrustListRequest that the reqeust has done
	public interface CheckTrustListListener
	{
		void onSuccess(int resultCode);
		void onError(String error);
	}

	public CheckTrustListRequest(final CheckTrustListListener listener)
	{
		super(false);
		// Held weakly, so the request does not keep the caller alive; if the listener has been
		// collected by the time of delivery, only a warning is logged and nothing is reported.
		this.listener = new WeakReference<CheckTrustListListener>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final CheckTrustListListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("CheckTrustListRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// if there is something wrong
		if(errorMessage != null && errorMessage.length() > 0)
			listener.onError(errorMessage);

		else if(responseText == null || responseText.length() == 0)
			listener.onError("CheckTrustListRequest reqeust has received an empty response.");

		else
		{
			// use the provided AesCipher object to decrypt the text
			final byte[] encryptedResponse = Base64Codec.decode(responseText);
			// decryptor is only assigned in send, so this path relies on send having run with a
			// facade available; a null result from decrypt is treated as a decryption failure
			// below.
			final byte[] decryptedResponse = decryptor.decrypt(encryptedResponse);

			// check if decryption has encountered some problems
			if(decryptedResponse == null)
			{
				listener.onError("got an exception during doing decryption from CheckTrustListRequest response string -\n" + responseText);
				return;
			}

			// decryption succeeded, create a String out of the the plain text
			final String plainResponse = new String(decryptedResponse);
			AppLogger.debug("CheckTrustListRequest response decryption:\n" + plainResponse);

			try
			{
				// The decrypted text must itself be a JSON object; only its result code reaches
				// the listener, and on a JSONException the raw text is reported and responseText
				// is cleared.
				final JSONObject json = new JSONObject(plainResponse);
				final TransferNoApi.TransferNoResult result = new TransferNoApi.TransferNoResult();
				TransferNoApi.parseResultCode(json, result);
				listener.onSuccess(result.resultCode);
			}
			catch(JSONException je)
			{
				listener.onError("got an exception during parsing json object in response:\n" + responseText.toString());
				// reset the response
				responseText = null;
			}
		}
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		if(facade == null)
			AppLogger.warn("website is not ready yet at CheckTrustListRequest.send().");
		else
		{
			// The same cipher object is given to the request and kept here for decrypting the
			// reply in parserAndTellListener.
			decryptor = facade.getConfig();

			HashMap<String, Object> parameters = new HashMap<>();
			// parameter is read at this point, so setParameter must be called before send;
			// otherwise the default of 0 is sent.
			TransferNoApi.putTransferNo(parameters, parameter);

			request =
				new WebsiteRequest(Request.Method.POST,
											WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckTrustList.ashx",
											responseListener,
											errorListener,
											parameters,
											decryptor);

			ServiceRegistry.getDataService().add(request);
		}
	}

	// cancel the request if it hasn't been finished yet.
	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

	public void setParameter(int parameter)
	{
		this.parameter = parameter;
	}

	private WeakReference<CheckTrustListListener> listener	= null;
	private StringRequest request					= null;
	private String responseText						= null;
	private AesCipher decryptor						= null;
	private String errorMessage						= null;
	private int parameter							= 0;

	private com.android.volley.Response.Listener<String> responseListener
		= new com.android.volley.Response.Listener<String>()
	{
		@Override
		public void onResponse(String data)
		{
			AppLogger.debug("CheckTrustListRequest response :\n" + data);
			responseText = data;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener
		= new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Example of the fallback: with no message but a network response with status 403, the
			// text becomes "Http error code: 403"; clearing responseText below leaves only the
			// error branch to be taken.
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;

			responseText = null;
			deliver();
		}
	};
}
