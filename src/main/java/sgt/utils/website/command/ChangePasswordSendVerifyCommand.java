/*
 * Requests a verification step for a password change in two encrypted round trips. execute posts
 * the RSA session key to GetKey.ashx. jsonListener then decodes the returned Data into an AES key
 * and IV, installs them in WebsiteFacade, and posts the user name, both passwords and the email
 * flag to ChangePasswordSendVerify.ashx. Each path stores its outcome in error or response before
 * calling complete(), and parserAndTellListener reads those two fields, Base64-decodes and
 * AES-decrypts the body, and passes the parsed code and message to the listener. setParameter has
 * to run before the key reply arrives, because the second request reads the fields at that moment.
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
import app.webapi.PasswordRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteRequest;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 
 * 修改密码之發送驗證
 * 
 */
public final class ChangePasswordSendVerifyCommand extends NativeCommand
{
	/**
	 * Declared volatile so a write on one thread is visible to others; the error branch of
	 * parserAndTellListener sets it to null after reporting.
	 */
	private volatile ChangePasswordSendVerifyListener listener = null;

	/**
	 * The same instance is given to AesParamsCodec.putKey for the key request and to
	 * decodeAesParams for the reply, so it must live for the whole run.
	 */
	private final RsaCipher sessionKey = new RsaCipher();
	/**
	 * Taken from WebsiteFacade.getConfig() once the new AES key is installed; it is read only when
	 * no error was recorded and a body arrived.
	 */
	private AesCipher decryptor = null;

	private JsonObjectRequest keyRequest = null;
	private StringRequest verifyRequest = null;
	/**
	 * Undecrypted Base64 body of the verify reply; set to null on failure paths.
	 */
	private String response = null;
	/**
	 * When non-null, parserAndTellListener reports this text and does not touch response.
	 */
	private String error = null;

	private String userName = null;
	private String oldPassword = null;
	private String newPassword = null;
	private boolean sendByEmail = false;

	public ChangePasswordSendVerifyCommand(ChangePasswordSendVerifyListener listener)
	{
		super(false);
		this.listener = listener;
	}

	public void execute()
	{
		// With no facade there is no base URL, so nothing is sent and complete() is not called,
		// leaving the listener without any callback.
		if (WebsiteFacade.getInstance() == null)
		{
			AppLogger.warn("website is not ready yet at ChangePasswordSendVerifyCommand.execute().");
			return;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		AesParamsCodec.putKey(this.sessionKey, params);
		// Instance field initializers run before the constructor body, so jsonListener and
		// errorListener are already set when this request is built.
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
		// Either request can still be null if execute returned early or the key reply has not come
		// back; cancelling both covers whichever stage is in flight.
		if (this.keyRequest != null)
		{
			this.keyRequest.cancel();
		}
		if (this.verifyRequest != null)
		{
			this.verifyRequest.cancel();
		}
	}

	/**
	 * 設置請求參數
	 */
	public void setParameter(
			String inUserName,
			String inOldPassword,
			String inNewPassword,
			boolean inSendByEmail)
	{
		this.userName = inUserName;
		this.oldPassword = inOldPassword;
		this.sendByEmail = inSendByEmail;
		this.newPassword = inNewPassword;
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

					// Key and IV must each be 16 or more characters; a 12-character key, for
					// example, ends the run here with a parse error and no verify request.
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
						// initConfig, syncWebsite and getConfig are called in this order, so
						// decryptor is read only after this reply's key and IV have been handed
						// over.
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
					PasswordRequests.putPasswordChangeParams(
							params,
							userName,
							oldPassword,
							newPassword,
							sendByEmail);

					// The raw reply goes to stringListener; failures from this second request
					// share errorListener with the key request.
					verifyRequest = new WebsiteRequest(
							Request.Method.POST,
							WebsiteFacade.getInstance().getValue(1)
							+ "/MobileApp/ChangePasswordSendVerify.ashx",
							stringListener,
							errorListener,
							params,
							decryptor
							);

					ServiceRegistry.getDataService().addRequest(verifyRequest);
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
					// The exception message wins; if it is null or empty and an HTTP response
					// exists, the status is used, e.g. a 500 gives "Http error code: 500". With a
					// null message and no response, error stays null and parserAndTellListener
					// takes its empty-response branch.
					ChangePasswordSendVerifyCommand.this.error = error.getMessage();
					if (ChangePasswordSendVerifyCommand.this.error == null
							|| ChangePasswordSendVerifyCommand.this.error.isEmpty())
					{
						if (error.networkResponse != null)
						{
							ChangePasswordSendVerifyCommand.this.error = "Http error code: "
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
					AppLogger.debug("ChangePasswordSendVerifyCommand response : \n" + result);

					// Only stores the body; decoding waits for parserAndTellListener.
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
			if ((response == null) || (response.length() == 0))
			{
				listener.onError("ChangePasswordSendVerifyCommand has received an empty response.");
				return;
			}

			// Base64 decoding comes first and AES decryption second; a null from decrypt is
			// reported as a decryption failure.
			final AesCipher cipher = decryptor;
			final byte[] src = Base64Codec.decode(response);
			final byte[] out = cipher.decrypt(src);
			if (out == null)
			{
				listener.onError("got an exception during doing decryption from ChangePasswordSendVerifyCommand response string -\n" + response);
				return;
			}

			// The decrypted bytes become text with the platform default charset before JSON
			// parsing.
			final String responseStr = new String(out);
			AppLogger.debug("ChangePasswordSendVerifyCommand response : \n" + responseStr);

			try
			{
				JSONObject resultData = new JSONObject(responseStr);
				PasswordRequests.PasswordResult result = new PasswordRequests.PasswordResult();
				PasswordRequests.parsePasswordResult(resultData, result);
				// Only the code and message filled in by parsePasswordResult reach the listener.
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
	 * Each parserAndTellListener run makes exactly one call on this interface, either onError or
	 * onResult.
	 */
	public interface ChangePasswordSendVerifyListener
	{
		/**
		 * @param errorMsg - 錯誤訊息
		 */
		void onError(String errorMsg);

		void onResult(int resultCode, String resultMessage);
	}
}
