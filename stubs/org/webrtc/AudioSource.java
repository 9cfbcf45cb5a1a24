// Stand-in for org.webrtc.AudioSource (WebRTC's Android library is not served and its natives cannot run here) (no audio is recorded).
package org.webrtc;

public class AudioSource {
}
