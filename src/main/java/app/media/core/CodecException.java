/*
 * Exception that keeps the related format alongside either a plain message or a wrapped
 * codec.CodecFailure cause.
 */
package app.media.core;

/**
 * Exception that carries the format involved in the failure.
 */
public final class CodecException extends Exception {
    public final formats.Format format;

    public CodecException(String message, formats.Format format) {
        super(message);
        this.format = format;
    }

    public CodecException(codec.CodecFailure cause, formats.Format format) {
        super(cause);
        this.format = format;
    }
}
