/* Stand-in for media3's PlaybackException: an error code with its media3 name. */
package androidx.media3.common;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCodeName() {
        // Only 2001 is named; media3 names every defined code.
        return errorCode == ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                ? "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED" : "ERROR_CODE_" + errorCode;
    }
}
