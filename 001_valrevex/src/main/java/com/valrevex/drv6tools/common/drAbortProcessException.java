package com.valrevex.drv6tools.common;

/**
 * Marks a processing failure that should stop the current run rather than be handled locally.
 */
@SuppressWarnings("serial")
public class drAbortProcessException extends drApplicationException {

    /**
    * Creates an exception with the provided message and cause.
    *
    * @param error the error message
    * @param innerException cause or reason for the exception
    */
    public drAbortProcessException (String error, Exception innerException) {
            // Keeps the cause so its stack trace stays attached to the abort.
            super(error, innerException);
    }

    /**
    * An exception with a message but no inner cause
    *
    * @param error the error message
    */
    public drAbortProcessException (String error) {
            // Use when no lower-level exception triggered the abort.
            super(error);
    }
}
