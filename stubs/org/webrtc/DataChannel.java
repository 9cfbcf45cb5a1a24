// Stand-in for org.webrtc.DataChannel (WebRTC's Android library is not served and its natives cannot run here) (type only).
package org.webrtc;

public class DataChannel {
}
