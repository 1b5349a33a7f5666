/*
 * Fetches a page of game records. setParameter() stores the query fields, and send() packs them
 * into a parameter map through GameRecordApi and queues a request to the GameRecord endpoint. The
 * Volley callbacks record the reply or an error before calling deliver(). parserAndTellListener()
 * then parses the reply into a total count and an item list for a weakly held listener. send()
 * reads the fields at the moment it runs, so parameters must be set before it; any field left
 * unset goes out with its default, which is 2 for status.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.GameRecordApi;

public class GameRecordRequest extends NativeRequest
{
	public interface GameRecordListener
	{
		void onError(String errorMessage);
		void onSuccess(int totalRecords, List<GameRecordApi.GameRecordItem> items);
	}
	
	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<GameRecordListener> listenerRef  = null;
	
	/**
	 * 如果需要取消, 用這個.
	 */
	private JsonObjectRequest request = null;
	
	/**
	 * 收到的 HTTP 資訊.
	 */
	private JSONObject response = null;
	

	
	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;
	
	/**
	 * 轉換到後端 API 參數.
	 */
	private int queryType = 0;
	private int pageNo = 0;
	private String dateFrom = null;
	private String dateTo = null;
	private int rowCount = 0;
	private int flag = 0;
	/**
	 * Kept when the six-argument setParameter() overload is used, because that overload leaves
	 * status untouched.
	 */
	private int status = 2;

	
	public GameRecordRequest(GameRecordListener listener)
	{
		super(false);
		
		listenerRef = new WeakReference<GameRecordListener>(listener); 
	}
	
	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject resp)
		{
			AppLogger.debug("GameRecordRequest response :\n" + resp);
			response = resp;
			// Clears any error left from an earlier failure, so parserAndTellListener() takes the
			// success path for this reply.
			error = null;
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
			// Last fallback so the error is not empty. Without it, a failure with no message and
			// no network response would leave both fields empty, and parserAndTellListener() would
			// make no callback.
			if ( error == null || error.isEmpty() )
				error = err.toString();
			response = null;
			deliver();
		}
	};
	
	@Override
	protected void parserAndTellListener()
	{
		GameRecordListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("GameRecordRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// The error is checked before the reply; when neither is set, the listener gets no
		// callback.
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else if( response != null )
		{
			try{
				GameRecordApi.GameRecordResult miniGameRecords = new GameRecordApi.GameRecordResult();
				GameRecordApi.parseGameRecords(response, miniGameRecords);
				// totalRecord and items both come from the single result object that
				// parseGameRecords filled in.
				listener.onSuccess(miniGameRecords.totalRecord, miniGameRecords.items);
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
			// Only logs; unlike a failure reported by Volley, this path does not call the
			// listener.
			AppLogger.warn("website is not ready yet at GameRecordRequest.send().");
		}
		else
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The fields are copied into the map here, so a later setParameter() call does not
			// change a request that is already queued.
			GameRecordApi.putGameRecordParams(params, queryType, pageNo, dateFrom, dateTo, rowCount, flag, status);			
			request = new WebsiteJsonObjectRequest( 1,
											 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GameRecord.ashx",
											 responseListener,
											 errorListener,
											 params,
											 null );
			
			ServiceRegistry.getDataService().addRequest(request);
		}
	}
	
	/**
	 * 停止這個 Request 的執行.
	 */
	public void terminate()
	{
		if( request != null )
			request.cancel();
	}

	/**
	 * 将 參數 寫入request內
	 * @param queryType
	 * @param pageNo
	 * @param dateFrom
	 * @param dateTo
	 * @param rowCount
	 * @param flag
	 * @param status
	 */
	public void setParameter(int queryType, int pageNo, String dateFrom, String dateTo, int rowCount, int flag, int status)
	{
		this.queryType = queryType;
		this.pageNo = pageNo;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.rowCount = rowCount;
		this.flag = flag;
		this.status = status;
	}

	/**
	 * Leaves status at its previous value, which is 2 unless an earlier call to the seven-argument
	 * overload changed it.
	 */
	public void setParameter(int queryType, int pageNo, String dateFrom, String dateTo, int rowCount, int flag)
	{
		this.queryType = queryType;
		this.pageNo = pageNo;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.rowCount = rowCount;
		this.flag = flag;
	}
}
