// Stand-in for org.webrtc.AudioTrack (WebRTC's Android library is not served and its natives cannot run here).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}
