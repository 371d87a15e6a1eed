package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1 (its service is gone): a key/secret access token.
 */
public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
