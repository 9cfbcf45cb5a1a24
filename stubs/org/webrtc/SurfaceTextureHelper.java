// Stand-in for org.webrtc.SurfaceTextureHelper (WebRTC's Android library is not served and its natives cannot run here): no texture or thread is made.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
