// Stand-in for org.webrtc.DefaultVideoEncoderFactory (WebRTC's Android library is not served and its natives cannot run here): no codec is made.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
