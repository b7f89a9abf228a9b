/*
 * Unchecked exception for failures while calling consent services, with a given or default
 * message.
 */
package com.belremex.qebase.consent;

class ConsentException extends RuntimeException {
    public ConsentException(String detail, Throwable nested) {
        super(detail, nested);
    }

    public ConsentException(Throwable nested) {
        super("Exception thrown while calling consent services", nested);
    }
}
