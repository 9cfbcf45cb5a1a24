// Stand-in for org.webrtc.CapturerObserver (WebRTC's Android library is not served and its natives cannot run here): what a capturer would feed frames to.
package org.webrtc;

public interface CapturerObserver {
}
