/*
 * Checked exception for a failed write, built from a message or a cause.
 */
package it.open.androidlab.exception;

public class WriteException extends Exception {

    public WriteException(String detailMessage) {
        super(detailMessage);
    }

    public WriteException(Throwable cause) {
        super(cause);
    }

}
