package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK v1 sign-in (its service is gone): a plain sign-in. The user counts
 * as signed in once authentication is started (its page, AuthActivity, closes at once); finishing
 * it issues an OAuth2 token, which the app stores and hands back later. A token issued in this
 * process, or any key pair, links the session; another one (revoked since) is answered as unlinked.
 */
public class AndroidAuthSession extends Session {

	private static final Set<String> ISSUED = new HashSet<String>();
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
		ISSUED.add(oauth2);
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
		return started || ISSUED.contains(oauth2) || pair != null;
	}
}
