// Stand-in for org.webrtc.VideoSink (WebRTC's Android library is not served and its natives cannot run here): where a video track's frames would go.
package org.webrtc;

public interface VideoSink {
}
