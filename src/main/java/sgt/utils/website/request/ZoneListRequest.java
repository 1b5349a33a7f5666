/*
 * Posts to the MobileApp GetZoneList handler, whose reply is a JSON array, and gives the parsed
 * list of CityListParser.CityInfo entries to a weakly held listener. Volley's callbacks store the
 * array or an error message and call the inherited deliver(). parserAndTellListener sends the
 * error if one is set, and otherwise parses the array with parseCityList. send() needs a
 * WebsiteFacade instance first, and terminate() cancels the request send() created.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.CityListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ZoneListRequest extends NativeRequest {
    public ZoneListRequest(ZoneListListener listener) {
        super(false);

        this.listenerRef = new WeakReference<ZoneListListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // A collected listener gets nothing; only a warning is logged.
        ZoneListListener listener = this.listenerRef.get();
        if (listener == null) {
            AppLogger.warn("GetZoneListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored error is reported even if an array is also held; with neither set, no callback
        // runs.
        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
        }
        else if (this.response != null) {
            try {
                // parseCityList builds the list from the array. A JSONException becomes onError
                // carrying the raw array text, and the array is then cleared.
                List<CityListParser.CityInfo> data = CityListParser.parseCityList(this.response);
                listener.onSuccess(data);
            }
            catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at GetZoneListRequest.send().");
            return;
        }

        // POST request expecting a JSON array, sent to getValue(1) followed by the handler path.
        this.request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetZoneList.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface ZoneListListener {
        void onError(String p);
        void onSuccess(List<CityListParser.CityInfo> newList);
    }
    /**
     * Weak reference so a request in flight does not keep the listener reachable.
     */
    private WeakReference<ZoneListListener> listenerRef = null;
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray p) {
            AppLogger.debug("GetZoneListRequest response :\n" + p);
            ZoneListRequest.this.response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            errorMessage = p.getMessage();

            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                // Only used when Volley's own message is null or empty and a network response is
                // present; otherwise the error's own text is used below.
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears any earlier array so only the error is held.
            response = null;
            deliver();
        }
    };
}
