/*
 * Stand-in for WebRTC's org.webrtc.MediaStream: the handle of a remote media stream that a peer
 * session reports once its media is connected. It carries no tracks here.
 */
package org.webrtc;

public class MediaStream {
}
