package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.GameListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Posts to GetScratchGameList.ashx, which answers with a JSON array. The parsed game list goes to
 * a weakly held listener.
 */
public class GetScratchNameForRecordRequest
		extends NativeRequest
{
	// listener to inform the caller of the GetScratchNameForRecordRequest that the reqeust has done
	public interface ScratchNameListener
	{
		void onSuccess(List<GameListParser.GameInfo> gameList);
		void onError(String error);
	}

	public GetScratchNameForRecordRequest(final ScratchNameListener listener)
	{
		super(false);
		this.listener = new WeakReference<ScratchNameListener>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final ScratchNameListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("GetScratchNameForRecordRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// if there is something wrong
		if(errorMessage != null && errorMessage.length() > 0)
			listener.onError(errorMessage);

			// successfully get the response, extract info from the json array
		else if(responseArray != null)
		{
			try
			{
				// parseGameList returns the list directly, so no result object is filled here.
				listener.onSuccess(GameListParser.parseGameList(responseArray));
			}
			catch (JSONException je)
			{
				// The error text quotes the raw array. The field is then cleared, so a later
				// delivery makes no callback.
				listener.onError("got an exception during parsing json object in response:\n" + responseArray.toString());
				// reset the response
				responseArray = null;
			}
		}
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		// With no facade, only a warning is logged. No request is queued and the listener gets no
		// callback.
		if(facade == null)
			AppLogger.warn("website is not ready yet at GetScratchNameForRecordRequest.send().");
		else
		{
			request =
					new WebsiteJsonArrayRequest(Request.Method.POST,
							facade.getValue(1) + "/MobileApp/GetScratchGameList.ashx",
							responseListener,
							errorListener);

			ServiceRegistry.getDataService().add(request);
		}
	}

	// cancel the request if it hasn't been finished yet.
	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

	private WeakReference<ScratchNameListener> listener	= null;
	private JsonArrayRequest request					= null;
	private JSONArray responseArray						= null;
	private String errorMessage							= null;

	private com.android.volley.Response.Listener<JSONArray> responseListener
			= new com.android.volley.Response.Listener<JSONArray>()
	{
		@Override
		public void onResponse(JSONArray response)
		{
			AppLogger.debug("GetScratchNameForRecordRequest response :\n" + response);
			// errorMessage is left as it is, and delivery checks it before the array.
			responseArray = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener
			= new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// A Volley message wins. Otherwise the status code is used; for example, a 500 becomes
			// "Http error code: 500".
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			responseArray = null;
			deliver();
		}
	};
}
