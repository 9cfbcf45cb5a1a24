// Stand-in for org.webrtc.VideoEncoderFactory (WebRTC's Android library is not served and its natives cannot run here).
package org.webrtc;

public interface VideoEncoderFactory {
}
