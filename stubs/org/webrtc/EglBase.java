// Stand-in for org.webrtc.EglBase (WebRTC's Android library is not served and its natives cannot run here): no EGL context is made; nothing is drawn.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
