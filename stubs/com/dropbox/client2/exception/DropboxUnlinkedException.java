package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK v1 (its service is gone): a call made while no user is signed in.
 */
public class DropboxUnlinkedException extends DropboxException {

	public DropboxUnlinkedException() {
		super("unlinked");
	}
}
