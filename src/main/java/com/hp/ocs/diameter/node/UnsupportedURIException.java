package com.hp.ocs.diameter.node;

/*
 * The exception of not supported TransportURI.
 */
public class UnsupportedURIException extends Exception {
	public UnsupportedURIException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure as the cause; the message becomes cause.toString(), or null for a null
	 * cause.
	 */
	public UnsupportedURIException(Throwable cause) {
		super(cause);
	}
}
