/*
 * Posts a parameterless check to the MemberMobileGroupAddCheck endpoint and turns the JSON reply
 * into a ResultMessage for a weakly held listener. send() builds the request from the facade's
 * getValue(1) base and queues it only when a data service is registered. Each callback sets either
 * the reply or the error, clears the other, and then calls deliver(). parserAndTellListener()
 * reports the error if one is set; otherwise it parses the reply.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.ResultMessageParser;

public class MemberMobileGroupAddCheckRequest extends NativeRequest
{
	public interface MemberMobileGroupAddCheckListener
	{
		void onError(String errorMessage);
		void onSuccess(ResultMessageParser.ResultMessage resultMessage);
	}
	
	/**
	 * Final and set once in the constructor; the listener is held weakly, so it can be collected
	 * before the reply arrives.
	 */
	private final WeakReference<MemberMobileGroupAddCheckListener> listenerRef;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String error = null;
	
	public MemberMobileGroupAddCheckRequest(MemberMobileGroupAddCheckListener listener)
	{
		super(false);
		listenerRef = new WeakReference<MemberMobileGroupAddCheckListener>(listener);
	}
	
	private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject resp)
		{
			AppLogger.debug("MemberMobileGroupListRequest response :\n" + resp);
			response = resp;
			// Clears any earlier error so that this reply is the one parsed.
			error = null;
			deliver();
		}
	};
	
	/**
	 * Request 呼叫若有 error, 用来捕捉并记录.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError err)
		{
			error = err.getMessage();
			if ( (error == null || error.isEmpty()) && (err.networkResponse != null) )
				error = "Http error code: " + err.networkResponse.statusCode; 
			if ( error == null || error.isEmpty() )
				error = err.toString();
			// Clearing the reply lets a later parserAndTellListener() call see only the error from
			// this failure.
			response = null;
			deliver();
		}
	};

	@Override
	protected void parserAndTellListener()
	{
		MemberMobileGroupAddCheckListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("MemberMobileGroupAddCheckRequest:parserAndTellListener listener no longer existed.");
			return;
		}
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else
		{
			try
			{
				// With no error and no reply, nothing is parsed and the listener gets no callback.
				if( response != null )
				{
					AppLogger.debug("Response : " + response.toString());
					ResultMessageParser.ResultMessage ret = new ResultMessageParser.ResultMessage();
					ResultMessageParser.parseResultMessage(response, ret);
					listener.onSuccess(ret);
				}
			} 
			catch( JSONException e )
			{
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if( facade == null )
		{
			AppLogger.warn("website is not ready yet at MemberMobileGroupAddCheckRequest.send().");
		}
		else
		{
			String path = facade.getValue(1) + "/MobileApp/MemberMobileGroupAddCheck.ashx";
			request = new WebsiteJsonObjectRequest(1, path, responseListener, errorListener);
			
			// When no data service is registered, the request is built but never queued, and the
			// listener is not called.
			if ( ServiceRegistry.getDataService() != null )
				ServiceRegistry.getDataService().addRequest(request);
		}
		
	}

	public void terminate()
	{
		if( request != null )
			request.cancel();
	}
}
