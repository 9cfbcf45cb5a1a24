// Stand-in for org.webrtc.RtpReceiver (WebRTC's Android library is not served and its natives cannot run here) (type only).
package org.webrtc;

public class RtpReceiver {
}
