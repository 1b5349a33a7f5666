/*
 * Asks the website whether it is under maintenance, after an encrypted key exchange. execute posts
 * the RSA session key to GetKey.ashx. keyListener decodes the AES key and IV from Data, installs
 * them in WebsiteFacade, and queues a request to UserKeepOnline.ashx. The error text or JSON reply
 * is stored before complete() is called, and parserAndTellListener reports to a listener that is
 * held only weakly. A successful reply produces onDataReceived and then onMaintainStatus, with
 * ResultParser deciding the flag.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.ResultParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteJsonObjectRequest;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 
 * CheckMaintainCommand, used to check the website is under maintenance or not by using services
 * 
 */
public final class CheckMaintainCommand extends NativeCommand
{
	private final RsaCipher sessionKey = new RsaCipher();
	/**
	 * Set from the facade's config after the key exchange.
	 */
	private AesCipher decryptor = null;

	private JsonObjectRequest keyRequest = null;
	private JsonObjectRequest maintainRequest = null;

	/**
	 * Held weakly so a pending command does not keep the listener reachable; if it has been
	 * collected, parserAndTellListener only logs a warning.
	 */
	private WeakReference<CheckMaintainListener> listenerRef = null;

	/**
	 * JSON reply of UserKeepOnline.ashx; null when a step fails.
	 */
	private JSONObject result = null;
	private String error = null;

	public CheckMaintainCommand(CheckMaintainListener listener)
	{
		super(false);
		this.listenerRef = new WeakReference<CheckMaintainListener>(listener);
	}

	public void execute()
	{
		// Returns without sending or completing when there is no facade, so the listener hears
		// nothing.
		if (WebsiteFacade.getInstance() == null)
		{
			AppLogger.warn("website is not ready yet at CheckMaintainCommand.execute().");
			return;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		AesParamsCodec.putKey(this.sessionKey, params);
		this.keyRequest = new JsonObjectRequest(
				Request.Method.POST,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx",
				this.keyListener,
				this.errorListener,
				params,
				null);

		ServiceRegistry.getDataService().addRequest(this.keyRequest);
	}

	public void terminate()
	{
		// maintainRequest exists only after a valid key reply, so early termination cancels just
		// the key request.
		if (this.keyRequest != null)
		{
			this.keyRequest.cancel();
		}
		if (this.maintainRequest != null)
		{
			this.maintainRequest.cancel();
		}
	}

	/**
	 * 
	 *AES 對稱性金鑰成功而後，執行check maintain狀態
	 */
	private Response.Listener<JSONObject> keyListener =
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
						CheckMaintainCommand.this.result = null;
						complete();
						return;
					}

					AesParamsCodec.decodeAesParams(sessionKey, data, aesParams);

					// Both values need at least 16 characters; a 15-character key, for example,
					// ends the run with a parse error and no maintenance request.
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
						// The key and IV are installed before the maintenance request is built, so
						// that request is sent under the new configuration.
						WebsiteFacade wf = WebsiteFacade.getInstance();
						wf.initConfig(aesParams.key, aesParams.iv);
						wf.syncWebsite();
						decryptor = wf.getConfig();
					}
					catch (RemoteException e)
					{
						error = e.getMessage();
						CheckMaintainCommand.this.result = null;
						complete();
						return;
					}

					// Built without a parameter map or cipher argument, unlike the key request.
					maintainRequest = new WebsiteJsonObjectRequest(
							Request.Method.POST,
							WebsiteFacade.getInstance().getValue(1)
							+ "/MobileApp/UserKeepOnline.ashx",
							maintainListener,
							errorListener);

					ServiceRegistry.getDataService().addRequest(maintainRequest);
				}
			};

	/**
	 * 
	 * 請求失敗 ,取得狀態錯誤
	 */
	private Response.ErrorListener errorListener =
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Message first, then "Http error code: " plus the status, then
					// error.toString(), so error ends up non-empty.
					CheckMaintainCommand.this.error = error.getMessage();
					if (CheckMaintainCommand.this.error == null
							|| CheckMaintainCommand.this.error.isEmpty())
					{
						if (error.networkResponse != null)
						{
							CheckMaintainCommand.this.error = "Http error code: "
								+ error.networkResponse.statusCode;
						}
						else
						{
							CheckMaintainCommand.this.error = error.toString();
						}
					}

					result = null;
					complete();
				}
			};

	private Response.Listener<JSONObject> maintainListener =
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject result)
				{
					AppLogger.debug("CheckMaintainCommand response : \n" + result);
					CheckMaintainCommand.this.result = result;
					complete();
				}
			};

	/**
	 * 繼承後實作執行結果的通知
	 */
	@Override
	protected void parserAndTellListener()
	{
		CheckMaintainListener listener = listenerRef.get();
		if (listener == null)
		{
			AppLogger.warn("CheckMaintainCommand::parserAndTellListener listener no longer existed.");
			return;
		}

		// Error has priority; with no error and a null result, no listener method is called.
		if (error != null && error.length() > 0)
		{
			listener.onError(error);
		}
		else if (result != null)
		{
			// The raw JSON text is delivered first, then the flag computed from the same object.
			listener.onDataReceived(result.toString());
			listener.onMaintainStatus(ResultParser.isMaintain(result));
		}
	}

	public interface CheckMaintainListener
	{
		/**
		 * @param result - result message of this command
		 */
		void onDataReceived(String result);

		/**
		 * @param errorMsg - 錯誤訊息
		 */
		void onError(String errorMsg);

		/**
		 * @param isMaintain - true if server is under maintenance
		 */
		void onMaintainStatus(boolean isMaintain);
	}
}
