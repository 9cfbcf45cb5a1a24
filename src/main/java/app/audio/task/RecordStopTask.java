/*
 * Wraps a recorder in a Callable that calls its a() method when run and returns a fixed completion
 * string.
 */
package app.audio.task;

import java.util.concurrent.Callable;

import org.webrtc.audio.WebRtcAudioRecord;

public final class RecordStopTask implements Callable {

    public final WebRtcAudioRecord recorder;

    public RecordStopTask(WebRtcAudioRecord recorder) {
        this.recorder = recorder;
    }

    @Override
    public final Object call() {
        this.recorder.a();
        return "Scheduled task is done";
    }

}
