/*
 * Creates an offer on a peer session with the given constraints; the observer receives it.
 */
package app.client.webrtc;

import org.webrtc.MediaConstraints;

public class CreateOfferTask implements Runnable {
    private final PeerSession session;
    private final SdpObserverAdapter observer;
    private final MediaConstraints constraints;

    public CreateOfferTask(PeerSession session, SdpObserverAdapter observer, MediaConstraints constraints) {
        this.session = session;
        this.observer = observer;
        this.constraints = constraints;
    }

    @Override
    public void run() {
        session.createOffer(observer, constraints);
    }
}
