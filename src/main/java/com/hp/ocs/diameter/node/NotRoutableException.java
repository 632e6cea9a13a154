package com.hp.ocs.diameter.node;

/**
 * Destination-Realm/Destination-Host cannot be found / determine how to send.
 */
public class NotRoutableException extends Exception {
    /** Ctor. */
    public NotRoutableException() {
    }

    /**
     * Ctor with message.
     * 
     * @param message Exception message.
     */
    public NotRoutableException(String message) {
        super(message);
    }

    /**
     * Ctor with cause.
     * 
     * @param cause Original exception cause.
     */
    public NotRoutableException(Throwable cause) {
        super(cause);
    }
}
