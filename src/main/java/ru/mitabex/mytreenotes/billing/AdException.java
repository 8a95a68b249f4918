/*
 * Checked exception wrapping an AdErrorInfo whose message becomes the exception message.
 */
package ru.mitabex.mytreenotes.billing;

/**
 * Exception that carries an {@link AdErrorInfo}.
 */
public class AdException extends Exception {

    public AdException(int errorCode, String message) {
        this(new AdErrorInfo(errorCode, message));
    }

    public AdException(int errorCode, String message, Exception cause) {
        this(new AdErrorInfo(errorCode, message), cause);
    }

    public AdException(AdErrorInfo errorInfo) {
        this(errorInfo, null);
    }

    /**
     * Every other constructor ends here, taking the message from errorInfo.getMessage().
     */
    public AdException(AdErrorInfo errorInfo, Exception cause) {
        super(errorInfo.getMessage(), cause);
        this.errorInfo = errorInfo;
    }

    public AdErrorInfo getErrorInfo() {
        return errorInfo;
    }
    /**
     * Package-visible and assigned only by the constructor.
     */
    AdErrorInfo errorInfo;

}
