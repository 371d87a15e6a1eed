package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK v1 (its service is gone): a failed call on the app folder.
 */
public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}
}
