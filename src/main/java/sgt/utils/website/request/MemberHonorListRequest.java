/*
 * Requests the member honor lists and passes the result code plus the win and bet-rate ranking
 * lists to a weakly held listener. send() queues a POST built from the facade's base address. The
 * success callback stores the JSON and clears any error, while the error callback stores non-empty
 * error text and clears the response; both then call deliver(). parserAndTellListener reports the
 * error if there is one, and otherwise parses with RankApi and unpacks the RankResult fields into
 * onSuccess. A missing facade becomes an error delivered the same way.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.RankApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class MemberHonorListRequest extends NativeRequest {
    private WeakReference<MemberHonorListListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String error =null;

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug( ("GetMemberHonorListRequest response : \n" + response));
            MemberHonorListRequest.this.response = response;
            // Cleared because parserAndTellListener tests error first; an old message would
            // otherwise mask this response.
            error = null;

            deliver();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            error = err.getMessage();
            // The HTTP status text is used only when the exception has no message and a network
            // response exists. Otherwise the error's own text is used.
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                // The final fallback: with no message and no network response, err.toString()
                // still gives text, so error is never empty on this path.
                error = err.toString();
            }

            // Dropping the body leaves the error as the only outcome that delivery sees.
            response = null;

            deliver();
        }
    };

    public MemberHonorListRequest(MemberHonorListListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }

    @Override
    protected void parserAndTellListener() {
        MemberHonorListListener l = listener.get();
        if (l == null) {
            AppLogger.warn("GetMemberHonorListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else {
            try {
                RankApi.RankResult rRank = new RankApi.RankResult();
                RankApi.parseRanks(response, rRank);

                // The listener receives the three RankResult fields as separate arguments rather
                // than the result object.
                l.onSuccess(rRank.resultCode, rRank.winRank, rRank.betRateRank);
            } catch (JSONException e) {
                e.printStackTrace();
                // The raw body is logged before the listener gets only the exception message.
                AppLogger.error("got an exception during parsing json object in response:\n" + response.toString());
                l.onError(e.getMessage());
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Routed through deliver() like a network failure, so the listener still gets onError.
            error = "website is not ready yet at GetMemberHonorListRequest.send().";
            deliver();
        } else {
            final String url = WebsiteFacade.getInstance().getValue(1)
                    + "/MobileApp/GetMemberHonorListV2.ashx";
            request = new WebsiteJsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface MemberHonorListListener {
        void onSuccess(int resultCode, List<RankApi.RankEntry> winRank, List<RankApi.RankEntry> rateRank);
        void onError(String error);
    }
}
