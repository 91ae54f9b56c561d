/*
 * Records a failed AudioTrack setup. The constructor builds the message from the state, sample
 * rate, channel config, buffer size and format, adding " (recoverable)" only when flagged. It
 * keeps the RuntimeException as cause and stores only the state and the flag.
 */
package app.media.core;

/**
 * Thrown when an AudioTrack could not be initialized.
 */
public final class AudioTrackInitException extends Exception {
    public final int audioTrackState;
    public final boolean recoverable;

    public AudioTrackInitException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize, formats.Format format, boolean recoverable, RuntimeException cause) {
        super(org.bouncycastle.pqc.crypto.xmss.a_2.j("AudioTrack init failed ", audioTrackState, " Config(", sampleRate, ", ").append(channelConfig)
                .append(", ").append(bufferSize).append(") ").append(format).append(recoverable ? " (recoverable)" : "").toString(), cause);
        this.audioTrackState = audioTrackState;
        this.recoverable = recoverable;
    }
}
