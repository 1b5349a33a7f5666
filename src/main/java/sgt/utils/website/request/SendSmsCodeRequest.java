/*
 * Asks the server to send an SMS verification code for a transfer type, then decrypts the reply
 * into a result code, a message and a verify code. setParameter() stores the type. send() takes
 * the cipher from the facade, puts the type into the parameters through TransferRequests and
 * queues a string request that is also given the cipher. The callbacks store the Base64 reply or
 * an error and call deliver(). parserAndTellListener() then decodes, decrypts and parses the reply
 * for a weakly held listener.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.AesCipher;
import codec.Base64Codec;
import app.request.StringRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.TransferRequests;

public class SendSmsCodeRequest extends NativeRequest
{

	public interface SendSmsCodeListener
	{

		void onError(String errorMessage);

		/**
		 * Called whenever the decrypted reply parses, whatever resultCode holds; judging that code
		 * is left to the listener.
		 */
		void onSuccess(int resultCode, String resultMessage, String verifyCode);

	}

	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<SendSmsCodeListener> listenerRef = null;

	/**
	 * 如果需要取消, 用這個.
	 */
	private StringRequest request = null;

	/**
	 * 本次要用到的 response
	 */
	private String response = null;

	/**
	 * 本次要用來做解密的 cipher.
	 */
	private AesCipher cipher = null;

	/**
	 * 本次要用來儲存错误提示的 String.
	 */
	private String error = null;

	/**
	 * 本次要用來儲存 type.
	 */
	private int type = 0;

	public SendSmsCodeRequest(SendSmsCodeListener listener)
	{
		super(false);
		listenerRef = new WeakReference<SendSmsCodeRequest.SendSmsCodeListener>(listener);
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>()
	{

		@Override
		public void onResponse(String resp)
		{
			AppLogger.debug("SendSMSCodeRequest response :\n" + resp);
			response = resp;
			deliver();
		}
	};

	/**
	 * Request 呼叫若有 error, 用来捕捉并记录.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener()
	{

		@Override
		public void onErrorResponse(VolleyError err)
		{
			error = err.getMessage();
			// Uses the HTTP status when Volley gives no message, e.g. a 500 reply with a null
			// message becomes "Http error code: 500".
			if ((error == null || error.isEmpty()) && (err.networkResponse != null))
				error = "Http error code: " + err.networkResponse.statusCode;
			response = null;
			deliver();
		}
	};

	@Override
	protected void parserAndTellListener()
	{
		SendSmsCodeListener listener = listenerRef.get();
		if (listener == null)
		{
			AppLogger.warn("SendSMSCodeRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		if (error != null && error.length() > 0)
		{
			listener.onError(error);
		}
		else
		{
			// An empty or missing reply is caught before decryption, so decrypt only ever receives
			// decoded, non-empty input.
			if (response == null || response.length() == 0)
			{
				listener.onError("SendSMSCodeRequest reqeust has received an empty response.");
				return;
			}

			// Uses the cipher captured in send(); the reply is Base64 text, so it is decoded to
			// bytes before decryption.
			byte[] decrypted = cipher.decrypt(Base64Codec.decode(response));
			if (decrypted == null)
			{
				listener.onError("got an exception during doing decryption from SendSMSCodeRequest response string -\n" + response);
				return;
			}

			String decryptedText = new String(decrypted);
			AppLogger.debug("SendSMSCodeRequest response decryption:\n" + decryptedText);

			try
			{
				JSONObject obj = new JSONObject(decryptedText);

				TransferRequests.VerifyResult r = new TransferRequests.VerifyResult();
				TransferRequests.parseVerifyCode(obj, r);

				listener.onSuccess(r.resultCode, r.resultMessage, r.verifyCode);
			}
			catch (JSONException e)
			{
				// The message includes the reply as received, still encrypted, not the decrypted
				// text logged above.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if (facade == null)
		{
			// Only logs; the cipher is not fetched, no request is queued, and the listener is not
			// called.
			AppLogger.warn("website is not ready yet at SendSMSCodeRequest.send().");
		}
		else
		{
			cipher = facade.getConfig();

			HashMap<String, Object> params = new HashMap<>();
			TransferRequests.putTransferNo(params, type);

			// The same cipher object is given to the request and kept in the field for decrypting
			// the reply, so both use the cipher obtained at send time.
			request = new WebsiteRequest(1,
									 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SendSMSCode.ashx",
									 responseListener,
									 errorListener,
									 params,
									 cipher);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate()
	{
		if (request != null)
			request.cancel();
	}

	/**
	 * 記錄參數, 送出資料時放入 Map.
	 * @param type 此次 transfer type.
	 */
	public void setParameter(int type)
	{
		// Defaults to 0 when setParameter() is never called; the value is read only in send().
		this.type = type;
	}

}
