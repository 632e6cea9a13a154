/*
 * Checked exception FileCryptor raises when building a key or decrypting fails.
 */
package com.hp.ocs.security;

public class EncryptException extends Exception {

	public EncryptException() {
	}

	public EncryptException(String message) {
		super(message);
	}

	public EncryptException(String message, Throwable cause) {
		super(message, cause);
	}

	public EncryptException(Throwable cause) {
		super(cause);
	}

}
