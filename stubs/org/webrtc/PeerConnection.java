// Stand-in for org.webrtc.PeerConnection (WebRTC's Android library is not served and its natives cannot run here).
// No network is used: createOffer/createAnswer write SDP from the local tracks and the constraints (an answer
// mirrors the remote offer's media sections), a local description makes host ICE candidates that go to
// onIceCandidate, a remote description with sending media goes to onAddStream as a stream of silent tracks, and
// once both descriptions and a remote candidate are in, the ICE state goes CHECKING then CONNECTED. Every
// observer call is posted to the main looper, in order; nothing is reported after close().
package org.webrtc;

import android.os.Handler;
import android.os.Looper;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Offers and answers come from the local tracks and the constraints, a local description yields
 * loopback host candidates, a remote one with a=msid lines yields onAddStream, and ICE reports
 * CHECKING then CONNECTED once both descriptions and a remote candidate are in. Every callback is
 * posted to the main looper and dropped after close(). Unlike WebRTC, nothing goes over the
 * network, onSignalingChange is never called, and callbacks arrive on the main looper rather than
 * WebRTC's signaling thread.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            private Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url));
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public boolean enableCpuOveruseDetection = true;
        public Boolean enableDtlsSrtp;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom random = new SecureRandom();

    private final RTCConfiguration config;
    private final Observer observer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, MediaStreamTrack> localTracks = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private String localStreamId = "stream";
    private final String iceUfrag = token(4);
    private final String icePwd = token(24);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private boolean closed;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        localTracks.put(track.id(), track);
        return new RtpSender();
    }

    public boolean addStream(MediaStream stream) {
        localStreamId = stream.getId();
        for (MediaStreamTrack track : stream.audioTracks) localTracks.put(track.id(), track);
        for (MediaStreamTrack track : stream.videoTracks) localTracks.put(track.id(), track);
        return true;
    }

    /**
     * Ignored here; in WebRTC this starts or stops recording on the audio device.
     */
    public void setAudioRecording(boolean recording) {
    }

    /**
     * Ignored here; in WebRTC this starts or stops audio playout.
     */
    public void setAudioPlayout(boolean playout) {
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        List<String> kinds = new ArrayList<>();
        for (String kind : new String[]{"audio", "video"}) {
            if (hasLocal(kind) || wants(constraints, kind)) kinds.add(kind);
        }
        String sdp = sessionDescription(kinds, constraints, "actpass");
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        List<String> kinds = new ArrayList<>();
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) kinds.add(line.substring(2, line.indexOf(' ')));
        }
        String sdp = sessionDescription(kinds, constraints, "active");
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp == null) {
            post(() -> sdpObserver.onSetFailure("SessionDescription is NULL."));
            return;
        }
        localDescription = sdp;
        post(sdpObserver::onSetSuccess);
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (!line.startsWith("a=mid:")) continue;
            String candidate = "candidate:" + (1 + index) + " 1 udp 2122260223 127.0.0.1 " + (50000 + random.nextInt(10000))
                    + " typ host generation 0 ufrag " + iceUfrag;
            IceCandidate ice = new IceCandidate(line.substring(6), index++, candidate);
            post(() -> observer.onIceCandidate(ice));
            if (config.bundlePolicy == BundlePolicy.MAXBUNDLE) break;
        }
        post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp == null) {
            post(() -> sdpObserver.onSetFailure("SessionDescription is NULL."));
            return;
        }
        // Any text is accepted without parsing checks, whereas WebRTC reports a malformed
        // description through onSetFailure.
        remoteDescription = sdp;
        post(sdpObserver::onSetSuccess);
        MediaStream stream = null;
        String kind = null;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) kind = line.substring(2, line.indexOf(' '));
            if (!line.startsWith("a=msid:") || kind == null) continue;
            String[] ids = line.substring(7).split(" ");
            if (stream == null) stream = new MediaStream(ids[0]);
            if (kind.equals("audio")) stream.addTrack(new AudioTrack(ids.length > 1 ? ids[1] : ids[0]));
            else stream.addTrack(new VideoTrack(ids.length > 1 ? ids[1] : ids[0]));
        }
        if (stream != null) {
            MediaStream remote = stream;
            post(() -> observer.onAddStream(remote));
        }
        checkConnected();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        checkConnected();
        return true;
    }

    public void close() {
        closed = true;
        iceState = IceConnectionState.CLOSED;
    }

    /**
     * No connectivity check runs and FAILED or DISCONNECTED is never reached; one remote candidate
     * of any content is enough.
     */
    private void checkConnected() {
        if (closed || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()
                || iceState != IceConnectionState.NEW) {
            return;
        }
        iceState = IceConnectionState.CONNECTED;
        post(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
        post(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
    }

    private void post(Runnable callback) {
        main.post(() -> {
            if (!closed) callback.run();
        });
    }

    private boolean hasLocal(String kind) {
        for (MediaStreamTrack track : localTracks.values()) {
            if (track.kind().equals(kind)) return true;
        }
        return false;
    }

    private static boolean wants(MediaConstraints constraints, String kind) {
        String key = kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().equals(key)) return Boolean.parseBoolean(pair.getValue());
        }
        return false;
    }

    // One media section per kind; a local track of that kind is sent (a=msid) and received unless refused.
    private String sessionDescription(List<String> kinds, MediaConstraints constraints, String setup) {
        // Only opus and VP8 are listed and no a=fingerprint line is written, unlike a WebRTC
        // description with DTLS on.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(Math.abs(random.nextLong()))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (config.bundlePolicy == BundlePolicy.MAXBUNDLE && !kinds.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (int mid = 0; mid < kinds.size(); mid++) sdp.append(' ').append(mid);
            sdp.append("\r\n");
        }
        for (int mid = 0; mid < kinds.size(); mid++) {
            String kind = kinds.get(mid);
            boolean audio = kind.equals("audio");
            MediaStreamTrack sent = null;
            for (MediaStreamTrack track : localTracks.values()) {
                if (track.kind().equals(kind)) sent = track;
            }
            boolean receive = setup.equals("active") || wants(constraints, kind);
            String direction = sent == null ? "recvonly" : receive ? "sendrecv" : "sendonly";
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? 111 : 96).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append("a=").append(direction).append("\r\n");
            if (config.rtcpMuxPolicy == RtcpMuxPolicy.REQUIRE) sdp.append("a=rtcp-mux\r\n");
            if (sent != null) sdp.append("a=msid:").append(localStreamId).append(' ').append(sent.id()).append("\r\n");
            sdp.append("a=rtpmap:").append(audio ? "111 opus/48000/2" : "96 VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(chars.charAt(random.nextInt(chars.length())));
        return out.toString();
    }
}
