/*
 * Returns a stable device UUID kept in SharedPreferences. The first call derives one and stores it
 * with commit(), so later calls return that same stored value.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's UUID: made once from ANDROID_ID (or at random without one) and kept.
 */
public class pUniqueID {

	private final Context ctx;

	public pUniqueID(Context ctx) {
		this.ctx = ctx;
	}

	public UUID getDeviceUuid() {
		SharedPreferences SP = ctx.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String ID = SP.getString("device_id", null);
		if (ID == null) {
			String ANDROID_ID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always gives the same
			// UUID; when there is no ANDROID_ID, a random UUID is stored instead.
			ID = (ANDROID_ID != null ? UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID()).toString();
			SP.edit().putString("device_id", ID).commit();
		}
		return UUID.fromString(ID);
	}
}
