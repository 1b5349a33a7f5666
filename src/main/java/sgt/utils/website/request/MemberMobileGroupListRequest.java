package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.MemberListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Posts to MemberMobileGroupList.ashx and passes the parsed member list, or an error text, to a
 * weakly held listener.
 */
public class MemberMobileGroupListRequest
	extends NativeRequest
{
	public interface MemberMobileGroupListListener
	{
		void onSuccess(MemberListParser.MemberListResult result);
		void onError(String error);
	}

	public MemberMobileGroupListRequest(final MemberMobileGroupListListener listener)
	{
		super(false);
		this.listener = new WeakReference<>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final MemberMobileGroupListListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("MemberMobileGroupListRequest:parserAndTellListener listener no longer existed.");
			return;
		}
		// if there is something wrong
		if(errorMessage != null && errorMessage.length() > 0)
			listener.onError(errorMessage);

			// successfully get the response, extract info from the json object
		else
		{
			try
			{
				// A null response with no error text gives no callback at all.
				if(response != null)
				{
					AppLogger.debug("Response : " + response);
					final MemberListParser.MemberListResult result = new MemberListParser.MemberListResult();
					MemberListParser.parseMemberList(response, result);
					listener.onSuccess(result);
				}
			}
			catch(JSONException je)
			{
				// The error text quotes the raw response. The field is then cleared, so a later
				// delivery makes no callback.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				// reset the response
				response = null;
			}
		}
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		// With no facade, only a warning is logged and the listener gets no callback.
		if(facade == null)
			AppLogger.warn("website is not ready yet at MemberMobileGroupListRequest.send().");
		else
		{
			final String host = facade.getValue(1);
			final String url = host + "/MobileApp/MemberMobileGroupList.ashx";

			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
												url,
												responseListener,
												errorListener);

			// Without a data service, the request is built but never queued. Neither listener
			// fires, and terminate() only cancels an unsent request.
			if(ServiceRegistry.getDataService() != null)
				ServiceRegistry.getDataService().add(request);
		}
	}

	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

	private final WeakReference<MemberMobileGroupListListener> listener;
	private JsonObjectRequest request				= null;
	private JSONObject response						= null;
	private String errorMessage						= null;

	// store the web response for the deliver stage
	private final com.android.volley.Response.Listener<JSONObject> responseListener
			= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(final JSONObject data)
		{
			AppLogger.debug("MemberMobileGroupListRequest response :\n" + data);
			response = data;
			// Clearing errorMessage lets a reply after an earlier error be reported as a success,
			// because delivery checks the error text first.
			errorMessage = null;
			deliver();
		}
	};

	// an error has occurred, save the error message so that we can pass it to
	// the listener during deliver stage
	private final com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(final VolleyError error)
		{
			// A Volley message wins. Otherwise the status code is used; for example, a 401 becomes
			// "Http error code: 401".
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			response = null;
			deliver();
		}
	};
}
