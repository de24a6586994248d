/*
 * Checked exception that wraps the underlying cause of a failed read.
 */
package it.open.androidlab.exception;

public class ReadException extends Exception {

    public ReadException(Throwable cause) {
        super(cause);
    }

}
