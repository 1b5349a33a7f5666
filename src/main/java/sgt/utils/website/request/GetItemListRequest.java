/*
 * Downloads the item list as a JSON array and parses it into Item objects for a weakly held
 * listener. send() queues a request for a fixed JSON file path under the base given by
 * getValue(2), where the endpoint requests in this package use getValue(1). The callbacks store
 * the array or an error and call deliver(). parserAndTellListener() then chooses between onError
 * and onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.ItemParser;

public final class GetItemListRequest extends NativeRequest
{
	public static interface GetItemListListener
	{
		void onError(String errorMessage);
		void onSuccess(List<ItemParser.Item> items);
	}
	
	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<GetItemListListener> listenerRef  = null;
	
	/**
	 * 如果需要取消, 用這個.
	 */
	private JsonArrayRequest request = null;
	
	/**
	 * 收到的 HTTP 資訊.
	 */
	private JSONArray response = null;


	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;

	public GetItemListRequest(GetItemListListener listener)
	{
		super(false);
		
		listenerRef = new WeakReference<GetItemListListener>(listener); 
	}
	
	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>()
	{
		@Override
		public void onResponse(JSONArray resp)
		{
			// The array is stored as it arrives; parsing is left to parserAndTellListener().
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
			if ( (error == null || error.isEmpty()) && (err.networkResponse != null) )
				error = "Http error code: " + err.networkResponse.statusCode; 
			// Last fallback so the error is not empty when Volley supplies neither a message nor a
			// network response; the error's toString() is used instead.
			if ( error == null || error.isEmpty() )
				error = err.toString();
			response = null;
			deliver();
		}
	};
	
	@Override
	protected void parserAndTellListener()
	{
		GetItemListListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("GetItemListRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else if( response != null )
		{
			try{
				List<ItemParser.Item> items = ItemParser.parseItems(response);
				listener.onSuccess(items);
			}catch( JSONException e )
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
			AppLogger.warn("website is not ready yet at GetItemListRequest.send().");
			// Returns early with only a warning: no request is built and the listener is not
			// called.
			return;
			
		}
		request = new WebsiteJsonArrayRequest(0,
										 WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/MiscData/ItemList.json",
										 responseListener,
										 errorListener);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	/**
	 * 停止這個 Request 的執行.
	 */
	public void terminate()
	{
		// Does nothing when send() returned early or was never called, because request is then
		// still null.
		if( request != null )
			request.cancel();
	}
}
