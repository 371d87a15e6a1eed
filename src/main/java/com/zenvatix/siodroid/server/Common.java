package com.zenvatix.siodroid.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenvatix.siodroid.cMain;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * State of the ticket server: this device's address, the listening socket, and its status, shown
 * in a notification and on the Servidor screen; ServerThread posts its updates through handler.
 */
public class Common {

	public static String SERVERIP;
	public static Handler handler;
	public static ServerSocket serverSocket;
	public static String STATUS = "";
	// run on each status while the Servidor screen shows
	public static Runnable onStatus;

	static final int NOTIFICACION = 8080;

	public static void UpdateNotification(String title, String text) {
		NotificationManager NM = (NotificationManager) cMain.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder B;
		if (Build.VERSION.SDK_INT >= 26) {
			NM.createNotificationChannel(new NotificationChannel("servidor", title, NotificationManager.IMPORTANCE_LOW));
			B = new Notification.Builder(cMain.context, "servidor");
		} else
			B = new Notification.Builder(cMain.context);
		NM.notify(NOTIFICACION, B.setSmallIcon(android.R.drawable.stat_notify_sync).setContentTitle(title).setContentText(text).setOngoing(true).build());
	}

	public static void ShowStatus(String message) {
		STATUS = message;
		Log.i("Servidor", message);
		if (onStatus != null)
			onStatus.run();
	}

	// The first IPv4 address of a network interface that is up, other than loopback; null without one
	static String DireccionIP() {
		try {
			for (NetworkInterface NI : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (NI.isUp() && !NI.isLoopback())
					for (InetAddress A : Collections.list(NI.getInetAddresses()))
						if (A instanceof Inet4Address)
							return A.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
