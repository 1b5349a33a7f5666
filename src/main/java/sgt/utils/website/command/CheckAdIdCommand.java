/*
 * Reports the ports found in netstat lines for the website's host to the server after an encrypted
 * key exchange. execute posts the RSA session key to GetKey.ashx. jsonListener decodes the AES key
 * and IV from Data, installs them in WebsiteFacade, and starts an AsyncTask whose background step
 * runs findRemotePorts and whose completion step posts the port list to CheckAdID.ashx. A failure
 * or the JSON reply is stored in error or result before complete() is called, and
 * parserAndTellListener either logs the error or gives result to
 * DeviceInfoApi.handleAdSourceResponse. There is no listener, so outcomes show only in the log and
 * that handler.
 */
package sgt.utils.website.command;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.webapi.AesParamsCodec;
import app.webapi.DeviceInfoApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.WebsiteJsonObjectRequest;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * 
 * CheckAdIdCommand, sends the ports of the connections to a website host to CheckAdID.ashx
 * 
 */
public final class CheckAdIdCommand extends NativeCommand
{
	private final RsaCipher sessionKey = new RsaCipher();
	private AesCipher decryptor = null;

	private JsonObjectRequest keyRequest = null;
	private JsonObjectRequest checkRequest = null;
	/**
	 * JSON reply of CheckAdID.ashx; null on every failure path.
	 */
	private JSONObject result = null;
	private String error = null;

	public CheckAdIdCommand()
	{
		super(false);
	}

	public void execute()
	{
		// Returns before queuing anything when no facade exists, so complete() is not reached.
		if (WebsiteFacade.getInstance() == null)
		{
			AppLogger.warn("website is not ready yet at CheckAdIdCommand.execute().");
			return;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		AesParamsCodec.putKey(this.sessionKey, params);
		// jsonListener and errorListener are field initializers and are already set when this
		// runs.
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
		// checkRequest is created only in onPostExecute, so until the port scan ends only the key
		// request can be cancelled.
		if (this.keyRequest != null)
		{
			this.keyRequest.cancel();
		}
		if (this.checkRequest != null)
		{
			this.checkRequest.cancel();
		}
	}

	/**
	 * AES對稱性金鑰成功而後，執行check ad-id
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
						CheckAdIdCommand.this.result = null;
						complete();
						return;
					}

					AesParamsCodec.decodeAesParams(sessionKey, data, aesParams);

					// A key or IV shorter than 16 characters, e.g. a 10-character IV, ends the run
					// with a parse error before netstat is started.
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
						WebsiteFacade wf = WebsiteFacade.getInstance();
						wf.initConfig(aesParams.key, aesParams.iv);
						wf.syncWebsite();
						decryptor = wf.getConfig();
					}
					catch (RemoteException e)
					{
						error = e.getMessage();
						CheckAdIdCommand.this.result = null;
						complete();
						return;
					}

					// Running netstat blocks while its output is read, so that happens in
					// doInBackground off the main thread; onPostExecute then builds and queues the
					// request on the main thread.
					AsyncTask<Void, Void, ArrayList<Integer>> task = new AsyncTask<Void, Void, ArrayList<Integer>>()
					{
						@Override
						protected ArrayList<Integer> doInBackground(Void... notUse)
						{
							// The host string is WebsiteFacade value 5; a null or empty value
							// gives an empty list.
							return findRemotePorts(WebsiteFacade.getInstance().getValue(5));
						}

						@Override
						protected void onPostExecute(ArrayList<Integer> portList)
						{
							Map<String, Object> params = new HashMap<String, Object>();
							// The list is sent even when empty, since its size is not checked.
							DeviceInfoApi.putDeviceInfoParams(params, portList);

							checkRequest = new WebsiteJsonObjectRequest(
									Request.Method.POST,
									WebsiteFacade.getInstance().getValue(1)
									+ "/MobileApp/CheckAdID.ashx",
									checkListener,
									errorListener,
									params,
									null
									);

							ServiceRegistry.getDataService().addRequest(checkRequest);
						}
					};

					task.execute();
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
					// Message first, then HTTP status, then error.toString(), so error is
					// non-empty whenever any of the three has text.
					CheckAdIdCommand.this.error = error.getMessage();
					if (CheckAdIdCommand.this.error == null
							|| CheckAdIdCommand.this.error.isEmpty())
					{
						if (error.networkResponse != null)
						{
							CheckAdIdCommand.this.error = "Http error code: "
								+ error.networkResponse.statusCode;
						}
						else
						{
							CheckAdIdCommand.this.error = error.toString();
						}
					}

					result = null;
					complete();
				}
			};

	private Response.Listener<JSONObject> checkListener =
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject result)
				{
					AppLogger.debug("CheckAdIdCommand response : \n" + result);
					CheckAdIdCommand.this.result = result;
					complete();
				}
			};

	/**
	 * 繼承後實作執行結果的通知
	 */
	@Override
	protected void parserAndTellListener()
	{
		// Only a non-empty error is logged; otherwise result goes to DeviceInfoApi, and a
		// JSONException from it is printed, not rethrown.
		if ((error != null) && (error.length() > 0))
		{
			AppLogger.warn("CheckAdIdCommand receives an error: " + error);
		}
		else
		{
			try
			{
				DeviceInfoApi.handleAdSourceResponse(result);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param rserver - remote server address
	 * @return ports read from the netstat lines that contain the server's IP
	 */
	private ArrayList<Integer> findRemotePorts(String rserver)
	{
		// A null or empty address returns at once without resolving a host or starting netstat.
		if ((rserver == null) || (rserver.isEmpty()))
		{
			return new ArrayList<Integer>();
		}

		try
		{
			ArrayList<Integer> retval = new ArrayList<Integer>();

			// get host and IP
			String host = rserver.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").split("/")[0];
			String ip = InetAddress.getByName(host).getHostAddress();
			AppLogger.debug("Search remote: " + host + "(" + ip + ")");

			String line = "";
			Process p = Runtime.getRuntime().exec("netstat");
			// Closing stdin tells netstat that no input will come; only its stdout is read.
			p.getOutputStream().close();
			BufferedReader bufReader =
					new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = bufReader.readLine()) != null)
			{
				// A plain substring test, so every line containing the address text is parsed.
				if (line.contains(ip))
				{
					String port = line.split(":")[1].split("\\s")[0];
					int num = CommonUtils.parseIntOrDefault(port, 0);
					// Values of 0 or less, including the 0 default used for text that does not
					// parse, are left out.
					if (num > 0)
					{
						retval.add(num);
					}
				}
			}

			return retval;
		}
		catch (Exception e)
		{
			// Any exception, such as a failed lookup, a failed netstat start or a matching line
			// with no colon, discards ports already found and yields an empty list.
			e.printStackTrace();
		}

		return new ArrayList<Integer>();
	}
}
