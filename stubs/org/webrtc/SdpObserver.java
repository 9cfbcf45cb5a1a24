// Stand-in for org.webrtc.SdpObserver (WebRTC's Android library is not served and its natives cannot run here).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
