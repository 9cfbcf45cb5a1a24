// Stand-in for org.webrtc.RtpSender (WebRTC's Android library is not served and its natives cannot run here): the sending side of a track added to a PeerConnection.
package org.webrtc;

public class RtpSender {
    RtpSender() {
    }
}
