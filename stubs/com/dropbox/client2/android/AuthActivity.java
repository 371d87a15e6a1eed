package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Dropbox SDK v1 sign-in page (its service is gone): nothing to sign in to, so it
 * closes at once and the screen that started the sign-in resumes, signed in.
 */
public class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
