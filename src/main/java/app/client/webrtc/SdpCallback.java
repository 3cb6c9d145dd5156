/*
 * Observes WebRTC SDP operations for one call. Only onSetSuccess acts: it takes the client from
 * the call's d() and queues an OfferTask for this callback on the client's l() executor. The three
 * static accessors give OfferTask, through static imports, the caller flag, the offerRequired flag
 * and the call captured at construction.
 */
package app.client.webrtc;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SdpCallback implements SdpObserver {
    public boolean caller;
    public boolean offerRequired;
    public StringeeCall call;

    public SdpCallback(boolean caller, boolean offerRequired, StringeeCall call) {
        this.caller = caller;
        this.offerRequired = offerRequired;
        this.call = call;
    }

    @Override
    public void onCreateSuccess(SessionDescription sd) {
    }

    @Override
    public void onSetSuccess() {
        final StringeeClient client = call.d();
        client.l().execute(new OfferTask(this, client));
    }

    @Override
    public void onCreateFailure(String s) {
    }

    @Override
    public void onSetFailure(String s) {
        if (caller) {

        } else {

        }
    }

    public static StringeeCall getCall(SdpCallback thisObject) {
        return thisObject.call;
    }

    public static boolean isCaller(SdpCallback thisObject) {
        return thisObject.caller;
    }

    public static boolean isOfferRequired(SdpCallback thisObject) {
        return thisObject.offerRequired;
    }
}
