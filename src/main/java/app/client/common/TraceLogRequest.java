/*
 * The Volley request that posts a call's trace log as JSON, authorised with the caller's access
 * token.
 */
package app.client.common;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TraceLogRequest extends JsonObjectRequest {
    private final String accessToken;

    public TraceLogRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener, String accessToken) {
        super(method, url, body, listener, errorListener);
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }
}
