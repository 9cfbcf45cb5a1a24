// Stand-in for org.webrtc.CameraEnumerator (WebRTC's Android library is not served and its natives cannot run here): the device's cameras by name.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
