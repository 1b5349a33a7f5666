/*
 * Fetches the electronic game list for one category and hands the parsed GameEntry items to a
 * weakly held listener. setParameter stores the category id, and send posts it to
 * ElectronicGameListV2.ashx through a WebsiteJsonArrayRequest. The Volley callbacks save either
 * the JSONArray or an error message before calling deliver. parserAndTellListener then reports the
 * error or the parsed list.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.ElectronicGameListV2Api;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ElectronicGameListRequestV2 extends NativeRequest
{
	private WeakReference<ElectronicGameListV2Listener> listenerRef = null;
	private JsonArrayRequest request = null;
	private JSONArray response = null;
	private String errorMessage = null;
	/**
	 * Stays 0 if setParameter is not called before send.
	 */
	private int categoryId = 0;

	public ElectronicGameListRequestV2(ElectronicGameListV2Listener listener)
	{
		super(false);

		listenerRef = new WeakReference<ElectronicGameListV2Listener>(listener);
	}

	public void setParameter(int categoryId)
	{
		this.categoryId = categoryId;
	}

	@Override
	protected void parserAndTellListener()
	{
		ElectronicGameListV2Listener listener = listenerRef.get();

		if (null == listener)
		{
			AppLogger.warn("ElectronicGameListRequestV2::parserAndTellListener listener no longer existed.");
			return;
		}

		if (null != errorMessage && errorMessage.length() > 0)
		{
			listener.onError(errorMessage);
			return;
		}

		// With no error and no stored array, neither listener method is called.
		if (null != response)
		{
			try
			{
				List<ElectronicGameListV2Api.GameEntry> results = ElectronicGameListV2Api.parseListTypes(response);
				listener.onSuccess(results);
			}
			catch (JSONException e)
			{
				// The failing array is echoed in the message, then cleared, so a repeated pass
				// makes no further call.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	public void send()
	{
		WebsiteFacade website = WebsiteFacade.getInstance();
		if (null == website)
		{
			// A missing facade is only logged; deliver does not run, so the listener gets no
			// callback.
			AppLogger.warn("website is not ready yet at ElectronicGameListV2Request.send().");
			return;
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		ElectronicGameListV2Api.putListType(hashMap, categoryId);

		String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ElectronicGameListV2.ashx";
		request = new WebsiteJsonArrayRequest(Request.Method.POST, url, responseListener, errorListener, hashMap, null);

		ServiceRegistry.getDataService().add(request);
	}

	public void terminate()
	{
		// request is still null if send was never called or returned early, so there is nothing to
		// cancel.
		if (null != request)
			request.cancel();
	}

	private com.android.volley.Response.Listener<JSONArray> responseListener = new com.android.volley.Response.Listener<JSONArray>()
	{
		@Override
		public void onResponse(JSONArray responseData)
		{
			AppLogger.debug("ElectronicGameListRequestV2 response :\n" + responseData);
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
			// Always ends with a non-empty message: the exception text, else the HTTP status such
			// as "Http error code: 404", else the error's toString.
			if (null == errorMessage ||  errorMessage.isEmpty())
			{
				if (null != error.networkResponse)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
				else
					errorMessage = error.toString();
			}
			response = null;
			deliver();
		}
	};

	public interface ElectronicGameListV2Listener
	{
		void onSuccess(List<ElectronicGameListV2Api.GameEntry> results);
		void onError(String errorMessage);
	}
}
