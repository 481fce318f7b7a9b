package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK's checked exception (not the real SDK), thrown when a call to the
 * account fails.
 */
public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
