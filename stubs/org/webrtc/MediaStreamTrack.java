// Stand-in for org.webrtc.MediaStreamTrack (WebRTC's Android library is not served and its natives cannot run here): a track that carries no media; it keeps its id and enabled flag.
package org.webrtc;

public abstract class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract String kind();

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
