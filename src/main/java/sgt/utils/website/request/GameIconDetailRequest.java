/*
 * Downloads a game catalog JSON file by GET and passes the GameCatalogItem list parsed by
 * GameCatalogParser to a weakly held listener. The file sits under the prefix returned by
 * WebsiteFacade.getValue(2). send() queues the request on the data service. The Volley callbacks
 * store the response or an error text and call the inherited deliver(). parserAndTellListener then
 * turns those fields into onFailure or onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.webapi.GameCatalogParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GameIconDetailRequest extends NativeRequest {
    public interface GameIconDetailListener {
        void onSuccess(List<GameCatalogParser.GameCatalogItem> detailGameInfo);
        void onFailure(String message);
    }

    /**
     * Kept so that terminate() can cancel the GET while it is still running.
     */
    private WebsiteJsonObjectRequest request = null;
    /**
     * Held weakly, so a listener that has been collected is skipped with a warning instead of
     * being called.
     */
    private WeakReference<GameIconDetailListener> listener = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GameIconDetailRequest(GameIconDetailListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GameIconDetailRequest response :\n" + response.toString());

            GameIconDetailRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Example: with no message and status 500 the text becomes "Http error code: 500".
            // With no network response either, error.toString() is used.
            if ((errorMessage == null || errorMessage.isEmpty())&&
                    error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        GameIconDetailListener tmp = listener.get();
        if (tmp == null) {
            AppLogger.warn("GameIconDetailRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text is checked before the response. If both are absent, no callback happens.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        if (response != null){
            try {
                // A JSONException from the parser is caught below and reported through onFailure
                // with the full response text.
                List<GameCatalogParser.GameCatalogItem> detailData = GameCatalogParser.parseGameCatalog(response);
                tmp.onSuccess(detailData);
            }catch (JSONException ex){
                // parse json error, notify failure
                String msg = "got an exception during parsing json object in response:\n" +
                        response.toString();
                tmp.onFailure(msg);
                response = null;
            }
        }
    }

    public void send(){
        if (WebsiteFacade.getInstance() == null){
            AppLogger.warn("website is not ready yet at GameIconDetailRequest.send().");
            return;
        }

        // Unlike the other requests here, this URL is built from getValue(2) plus a static file
        // path, and it is fetched with GET and no parameters.
        String bucket = WebsiteFacade.getInstance().getValue(2);
        String api = bucket + "/Html/UploadFiles/GameMaterials/android/games.json";

        request = new WebsiteJsonObjectRequest(
                Request.Method.GET,
                api,
                responseListener,
                errorListener);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate() {
        if (request != null)
            request.cancel();
    }
}
