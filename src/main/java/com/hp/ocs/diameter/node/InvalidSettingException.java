package com.hp.ocs.diameter.node;

/**
 * Exception thrown when an invalid property or setting is set, or used in
 * Node.
 */
public class InvalidSettingException extends Exception {
    /**
     * Ctor
     * 
     * @param message message with exception
     */
    public InvalidSettingException(String message) {
        // Carries only a message, with no cause.
        super(message);
    }
}
