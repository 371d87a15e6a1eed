package com.zenvatix.siodroid.server;

import android.content.Intent;

/**
 * The ticket server's service: the intent that started ServerService, with which it is stopped.
 */
public class Core {

	public static Intent SERVICEINTENT;
}
