package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK v1 sign-in (its service is gone): a plain sign-in. The user counts
 * as signed in once authentication is started (its page, AuthActivity, closes at once); finishing
 * it issues an OAuth2 token, which the app stores and hands back later. Any token it holds links
 * the session.
 */
public class AndroidAuthSession extends Session {

	private boolean started;
	private String oauth2;
	private AccessTokenPair pair;

	public AndroidAuthSession(AppKeyPair keys) {
	}

	public void startAuthentication(Context ctx) {
		started = true;
		ctx.startActivity(new Intent(ctx, AuthActivity.class));
	}

	public boolean authenticationSuccessful() {
		return started;
	}

	public void finishAuthentication() {
		if (!started)
			throw new IllegalStateException("authentication was not started");
		started = false;
		oauth2 = UUID.randomUUID().toString();
	}

	public String getOAuth2AccessToken() {
		return oauth2;
	}

	public AccessTokenPair getAccessTokenPair() {
		return pair;
	}

	public void setOAuth2AccessToken(String token) {
		oauth2 = token;
	}

	public void setAccessTokenPair(AccessTokenPair pair) {
		this.pair = pair;
	}

	@Override
	public boolean isLinked() {
		return started || oauth2 != null || pair != null;
	}
}
