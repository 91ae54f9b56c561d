/*
 * Signals a failed AudioTrack write, with a message built from the bytesWritten value behind a
 * fixed prefix. It keeps that count, the format and whether the failure is recoverable.
 */
package app.media.core;

/**
 * Thrown when writing to an AudioTrack fails.
 */
public final class AudioTrackWriteException extends Exception {
    public final int bytesWritten;
    public final formats.Format format;
    public final boolean recoverable;

    public AudioTrackWriteException(int bytesWritten, formats.Format format, boolean recoverable) {
        super(checks.StringConcat.prefixed(bytesWritten, "AudioTrack write failed: "));
        this.recoverable = recoverable;
        this.bytesWritten = bytesWritten;
        this.format = format;
    }
}
