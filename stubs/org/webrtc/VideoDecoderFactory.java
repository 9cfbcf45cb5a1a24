// Stand-in for org.webrtc.VideoDecoderFactory (WebRTC's Android library is not served and its natives cannot run here).
package org.webrtc;

public interface VideoDecoderFactory {
}
