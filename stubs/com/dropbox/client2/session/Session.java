package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1 (its service is gone): a session, signed in or not.
 */
public abstract class Session {

	public enum AccessType {
		APP_FOLDER
	}

	public abstract boolean isLinked();
}
