/*
 * Fetches game menu status with a POST to GetGameMenuStatus.ashx that has no parameters, and
 * passes the parsed GameGroupResult to a weakly held listener. send queues the request. The Volley
 * callbacks store the JSONObject or an error message and call deliver. parserAndTellListener turns
 * those fields into one onSuccess or onError call while the listener is still alive.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GameGroupParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetGameMenuStatusRequest extends NativeRequest
{
	private WeakReference<GetGameMenuStatusListener> listenerRef = null;
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	public GetGameMenuStatusRequest(GetGameMenuStatusListener listener)
	{
		super(false);
		listenerRef = new WeakReference<GetGameMenuStatusListener>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		GetGameMenuStatusListener listener = listenerRef.get();
		// A collected listener drops the result without logging.
		if (null == listener)
			return;

		if (null != errorMessage && errorMessage.length() > 0)
		{
			listener.onError(errorMessage);
			return;
		}
		// An object with no keys counts as empty. This branch also reports errors whose message
		// stayed null, because the error listener clears response.
		if (null == response || response.length() == 0)
		{
			listener.onError("GetGameMenuStatusRequest request has received an empty response.");
			return;
		}

		try
		{
			GameGroupParser.GameGroupResult successResult = new GameGroupParser.GameGroupResult();
			GameGroupParser.parseGameGroups(response, successResult);

			listener.onSuccess(successResult);
		}
		catch (JSONException e)
		{
			listener.onError("got an exception during parsing json object in response:\n" + response.toString());
			response = null;
		}
	}

	public void send()
	{
		WebsiteFacade website = WebsiteFacade.getInstance();
		if (null == website)
		{
			// Only logged; without deliver the listener gets no callback.
			AppLogger.warn("website is not ready yet at GetGameMenuStatusRequest.send().");
			return;
		}

		String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetGameMenuStatus.ashx";
		// Built without a parameter map, so nothing is posted in the body.
		request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);

		ServiceRegistry.getDataService().add(request);
	}

	public void terminate()
	{
		if (null != request)
			request.cancel();
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject responseData)
		{
			AppLogger.debug("GetGameMenuStatusRequest response :\n" + responseData);
			response = responseData;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			errorMessage = error.getMessage();
			// Errors with no message and no network response leave errorMessage null and are
			// reported through the empty-response branch instead.
			if (null == errorMessage ||  errorMessage.isEmpty())
			{
				if (null != error.networkResponse)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			deliver();
		}
	};

	public interface GetGameMenuStatusListener
	{
		void onSuccess(GameGroupParser.GameGroupResult result);
		void onError(String errorMessage);
	}
}
