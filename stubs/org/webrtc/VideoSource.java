// Stand-in for org.webrtc.VideoSource (WebRTC's Android library is not served and its natives cannot run here) (no frames arrive).
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
