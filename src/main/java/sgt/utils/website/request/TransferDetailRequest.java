/*
 * Fetches the memo entries for one transfer and gives them to a weakly held listener. send keeps
 * the facade's AesCipher and queues a POST carrying the transfer number. The reply is a plain
 * string that parserAndTellListener Base64-decodes, decrypts with that same cipher and reads as a
 * JSON array, which MemoParser turns into memo items. Errors, an empty reply, a failed decryption
 * and unparsable JSON each end in onError, while terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.MemoParser;

import crypto.AesCipher;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class TransferDetailRequest extends NativeRequest {

	public interface TransferDetailListener {
		void onSuccess(List<MemoParser.MemoItem> list);
		void onError(String error);
	}

	private WeakReference<TransferDetailListener> listenerRef = null;

	private StringRequest request = null;
	private String		responseText = null;
	private AesCipher	cipher = null;
	private String		error = null;
	/**
	 * Defaults to 0; setParameter must run before send for the chosen transfer to be sent.
	 */
	private int			transferId = 0;

	public TransferDetailRequest(TransferDetailListener listener) {
		super(false);
		listenerRef = new WeakReference<TransferDetailListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		TransferDetailListener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("TransferDetailRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// This check also covers a failure with no message and no network response, because
			// the error callback clears responseText.
			if (responseText == null || responseText.length() == 0) {
				listener.onError("TransferDetailRequest reqeust has received an empty response.");
				return ;
			}
			// Decoding comes before decryption; a null from decrypt is taken as a failed
			// decryption and reported with the raw text.
			byte[] decodecPara = cipher.decrypt(Base64Codec.decode(responseText));
			if (decodecPara == null) {
				listener.onError("got an exception during doing decryption from TransferDetailRequest response string -\n"+ responseText);
				return ;
			}
			// Built with the platform's default charset, as the String(byte[]) constructor does.
			String decodeParameter = new String(decodecPara);
			AppLogger.debug("TransferDetailRequest response decryption: \n"+decodeParameter);

			try {
				// The decrypted text must be a top-level JSON array, not an object.
				JSONArray responseJson = new JSONArray(decodeParameter);
				listener.onSuccess(MemoParser.parseMemoList(responseJson));
			} catch(JSONException e) {
				// The message quotes the encrypted response text, not the decrypted one.
				listener.onError("got an exception during parsing json object in response:\n"+ responseText.toString());
				responseText = null;
			}
		}
	}

	private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			AppLogger.debug("TransferDetailRequest response :\n"+ response);
			responseText = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			error = err.getMessage();
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			responseText = null;
			deliver();
		}
	};

	public void send() {
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if (facade == null) {
			// Only logged: the cipher stays unset, nothing is queued and the listener is never
			// called.
			AppLogger.warn("website is not ready yet at GetTransferDetailRequest.send().");
		}
		else {
			// so we can do the decryption at parserAndTellListener()
			cipher = facade.getConfig();

			HashMap<String, Object> params = new HashMap<String, Object>();
			MemoParser.putTransferNo(params, transferId);

			String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferDetail.ashx";
			request = new WebsiteRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener, params, cipher);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}

	public void setParameter(int id) {
		transferId = id;
	}
}
