/*
 * Starts the ticket server once per activation. onStartCommand, guarded by ACTIVO, sets Common's
 * main-thread handler and this device's address, then runs ServerThread on its own thread.
 * onDestroy clears ACTIVO, closes the listening socket, cancels the notification and reports the
 * stop.
 */
package com.zenvatix.siodroid.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvatix.siodroid.cCommon;

import java.io.IOException;

/**
 * Runs the ticket server (ServerThread) while it is started; stopping it closes the listening
 * socket and the notification.
 */
public class ServerService extends Service {

	/**
	 * Static, so a repeated start command while running starts no second ServerThread.
	 */
	public static boolean ACTIVO = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ACTIVO) {
			ACTIVO = true;
			Common.handler = new Handler(Looper.getMainLooper());
			Common.SERVERIP = Common.DireccionIP();
			new Thread(new ServerThread(), "ServerThread").start();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ACTIVO = false;
		try {
			// Null when ServerThread has not opened its socket yet.
			if (Common.serverSocket != null)
				Common.serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Common.NOTIFICACION);
		Common.ShowStatus(cCommon.getLanguageString("SERVIDORDETENIDO"));
		super.onDestroy();
	}
}
