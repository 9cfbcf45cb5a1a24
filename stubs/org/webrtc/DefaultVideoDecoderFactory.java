// Stand-in for org.webrtc.DefaultVideoDecoderFactory (WebRTC's Android library is not served and its natives cannot run here): no codec is made.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
