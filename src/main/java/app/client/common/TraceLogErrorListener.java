/*
 * Logs a failed call trace log post; the log is not retried.
 */
package app.client.common;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TraceLogErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("TraceLog", "Sending the call trace log failed", error);
    }
}
