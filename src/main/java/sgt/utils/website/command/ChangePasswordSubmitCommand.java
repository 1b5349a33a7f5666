/*
 * Submits a password change in two encrypted round trips. execute posts the RSA session key to
 * GetKey.ashx. jsonListener decodes the reply's Data into an AES key and IV, installs them in
 * WebsiteFacade, and posts the user name, old, new and confirmed passwords plus the email flag to
 * ChangePasswordSubmit.ashx. Every outcome lands in error or response before complete() is called,
 * and parserAndTellListener turns those fields into one listener callback by Base64-decoding,
 * AES-decrypting and parsing the body. The values from setParameter are read when the key reply
 * arrives, so they must be set before then.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.PasswordApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteRequest;
import sgt.utils.website.internal.ServiceRegistry;

public final class ChangePasswordSubmitCommand extends NativeCommand
{
	/**
	 * volatile gives cross-thread visibility of the reference; it is cleared after an error is
	 * reported.
	 */
	private volatile ChangePasswordSubmitListener listener = null;

	/**
	 * Used twice: once to put key material into the GetKey parameters and once to decode the Data
	 * field of the reply.
	 */
	private final RsaCipher sessionKey = new RsaCipher();
	/**
	 * Set only after the facade has been configured with the new key and IV; used to decrypt the
	 * submit reply.
	 */
	private AesCipher decryptor = null;

	private JsonObjectRequest keyRequest = null;
	private StringRequest submitRequest = null;
	/**
	 * Base64 text of the submit reply, or null when a step failed.
	 */
	private String response = null;
	/**
	 * A non-null value makes parserAndTellListener report it instead of decrypting.
	 */
	private String error = null;

	private String userName = null;
	private String oldPassword = null;
	private String newPassword = null;
	private boolean sendByEmail = false;
	/**
	 * Passed to PasswordApi alongside the new password; nothing in this class compares the two.
	 */
	private String confirmNewPassword = null;

	public ChangePasswordSubmitCommand(ChangePasswordSubmitListener listener)
	{
		super(false);
		this.listener = listener;
	}

	public void execute()
	{
		// Without a facade the command stops silently: no request is queued and complete() is
		// never reached.
		if (WebsiteFacade.getInstance() == null)
		{
			AppLogger.warn("website is not ready yet at ChangePasswordSubmitCommand.execute().");
			return;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		AesParamsCodec.putKey(this.sessionKey, params);
		// The listener fields are initialized during construction, before this runs, so they are
		// non-null here.
		this.keyRequest = new JsonObjectRequest(
				Request.Method.POST,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx",
				this.jsonListener,
				this.errorListener,
				params,
				null);

		ServiceRegistry.getDataService().addRequest(this.keyRequest);
	}

	public void terminate()
	{
		// Cancels whichever of the two requests exists; submitRequest stays null until the key
		// reply has been handled.
		if (this.keyRequest != null)
		{
			this.keyRequest.cancel();
		}
		if (this.submitRequest != null)
		{
			this.submitRequest.cancel();
		}
	}

	/**
	 * 設置請求參數
	 */
	public void setParameter(
			String inUserName,
			String inOldPassword,
			String inNewPassword,
			boolean inSendByEmail,
			String inConfirmNewPassword)
	{
		this.userName = inUserName;
		this.oldPassword = inOldPassword;
		this.sendByEmail = inSendByEmail;
		this.newPassword = inNewPassword;
		this.confirmNewPassword = inConfirmNewPassword;
	}

	/**
	 * AES 對稱性金鑰成功而後，執行change password
	 */
	private Response.Listener<JSONObject> jsonListener =
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject result)
				{
					AppLogger.debug("GetAESKey response : \n" + result.toString());

					AesParamsCodec.AesParams aesParams = new AesParamsCodec.AesParams();
					String data = null;
					try
					{
						data = result.getString("Data");
					}
					catch (JSONException e)
					{
						error = e.getMessage();
						response = null;
						complete();
						return;
					}

					AesParamsCodec.decodeAesParams(sessionKey, data, aesParams);

					// A key or IV under 16 characters, such as an 8-character IV, stops the run
					// with "Data Parser Error !!" before any password data is sent.
					if (aesParams.key.isEmpty() ||
							(aesParams.key.length() < 16) ||
							aesParams.iv.isEmpty() ||
							(aesParams.iv.length() < 16))
					{
						error = "Data Parser Error !!";
						complete();
						return;
					}

					try
					{
						// The new key and IV are installed and synced before getConfig, so
						// decryptor matches this exchange.
						WebsiteFacade wf = WebsiteFacade.getInstance();
						wf.initConfig(aesParams.key, aesParams.iv);
						wf.syncWebsite();
						decryptor = wf.getConfig();
					}
					catch (RemoteException e)
					{
						error = e.getMessage();
						response = null;
						complete();
						return;
					}

					Map<String, Object> params = new HashMap<String, Object>();
					// All five values from setParameter go into the form here; nulls are passed
					// through as they are.
					PasswordApi.putPasswordParams(
							params,
							userName,
							oldPassword,
							newPassword,
							sendByEmail,
							confirmNewPassword);

					submitRequest = new WebsiteRequest(
							Request.Method.POST,
							WebsiteFacade.getInstance().getValue(1)
							+ "/MobileApp/ChangePasswordSubmit.ashx",
							stringListener,
							errorListener,
							params,
							decryptor
							);

					ServiceRegistry.getDataService().addRequest(submitRequest);
				}
			};

	/**
	 * 
	 * 請求失敗
	 */
	private Response.ErrorListener errorListener =
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Falls back to the HTTP status when the message is null or empty, e.g. 403
					// becomes "Http error code: 403". If both the message and the response are
					// missing, error stays null and the empty-response message is reported later.
					ChangePasswordSubmitCommand.this.error = error.getMessage();
					if (ChangePasswordSubmitCommand.this.error == null
							|| ChangePasswordSubmitCommand.this.error.isEmpty())
					{
						if (error.networkResponse != null)
						{
							ChangePasswordSubmitCommand.this.error = "Http error code: "
								+ error.networkResponse.statusCode;
						}
					}

					response = null;
					complete();
				}
			};

	/**
	 * 
	 * 收到尚未解密的 response
	 */
	private Response.Listener<String> stringListener =
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String result)
				{
					AppLogger.debug("ChangePasswordSubmitCommand response : \n" + result);

					// The body is kept still encrypted; parserAndTellListener decrypts it.
					response = result;
					complete();
				}
			};

	/**
	 * 繼承後實作執行結果的通知
	 */
	@Override
	protected void parserAndTellListener()
	{
		if (error != null)
		{
			listener.onError(error);
			listener = null;
		}
		else
		{
			// A null or zero-length body is an error even when no failure was recorded.
			if ((response == null) || (response.length() == 0))
			{
				listener.onError("ChangePasswordSubmitCommand has received an empty response.");
				return;
			}

			final AesCipher cipher = decryptor;
			final byte[] src = Base64Codec.decode(response);
			// A null result from decrypt, for example on a bad key, is turned into an error
			// message that carries the raw body.
			final byte[] out = cipher.decrypt(src);
			if (out == null)
			{
				listener.onError("got an exception during doing decryption from ChangePasswordSubmitCommand response string -\n" + response);
				return;
			}

			final String responseStr = new String(out);
			AppLogger.debug("ChangePasswordSubmitCommand response : \n" + responseStr);

			try
			{
				// Malformed JSON is caught below and reported through onError with the decrypted
				// text.
				JSONObject resultData = new JSONObject(responseStr);
				PasswordApi.PasswordResult result = new PasswordApi.PasswordResult();
				PasswordApi.parsePassword(resultData, result);
				listener.onResult(result.resultCode, result.resultMessage);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				listener.onError("got an exception during parsing login result from a json string -\n" + responseStr);
				response = null;
			}
		}
	}

	/**
	 * Each parserAndTellListener call results in one call here, onError or onResult.
	 */
	public interface ChangePasswordSubmitListener
	{
		/**
		 * @param errorMsg - 錯誤訊息
		 */
		void onError(String errorMsg);

		void onResult(int resultcode, String resultMessage);
	}
}
