package com.hp.ocs.diameter.node;

/**
 * Empty host-name exception
 */
public class EmptyHostNameException extends Exception {

    /** Ctor. */
    public EmptyHostNameException() {
    }

    /**
     * Ctor with message.
     * 
     * @param message Exception message.
     */
    public EmptyHostNameException(String message) {
        // Each constructor only passes its argument to Exception; the class adds no state.
        super(message);
    }

    /**
     * Ctor with cause.
     * 
     * @param cause Original exception cause.
     */
    public EmptyHostNameException(Throwable cause) {
        // The cause's message becomes this exception's message.
        super(cause);
    }

}
