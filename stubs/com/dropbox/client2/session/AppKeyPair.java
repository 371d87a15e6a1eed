package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1 (its service is gone): the app's key and secret, which the
 * stand-in does not check.
 */
public class AppKeyPair {

	public AppKeyPair(String key, String secret) {
	}
}
