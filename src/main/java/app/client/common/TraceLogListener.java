/*
 * Receives the server's answer to a posted call trace log and logs which call, and which span of
 * it (start to end, in epoch milliseconds), was accepted.
 */
package app.client.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

public class TraceLogListener implements Response.Listener<JSONObject> {
    private final String callId;
    private final long end;
    private final long start;

    public TraceLogListener(Context context, String callId, long end, long start) {
        this.callId = callId;
        this.end = end;
        this.start = start;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("TraceLog", "Trace log of call " + callId + " (" + (end - start) + " ms from " + start + ") sent: " + response);
    }
}
