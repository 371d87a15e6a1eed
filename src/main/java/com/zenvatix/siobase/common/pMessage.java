/*
 * Shows alert dialogs with one OK button, either normally or modally. Every overload reaches Show,
 * which builds the dialog and a dismiss listener that runs the caller's callback, or the static
 * onMessageCallback when no callback was passed. Modal display goes through RunModal, which
 * pQuestion also uses; it pumps the thread's message queue until the dialog closes.
 */
package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

/**
 * Information messages. The modal forms return once the user has closed the dialog.
 */
public class pMessage {

	public interface OnMessageCallback {
		void MessageCallback();
	}

	// one-shot: read when a message without its own callback is closed
	public static OnMessageCallback onMessageCallback;

	public static void ShowMessage(Context ctx, String title, String message) {
		ShowMessage(ctx, title, message, pEnum.MensajeKind.Information);
	}

	public static void ShowMessage(Context ctx, String title, String message, pEnum.MensajeKind kind) {
		Show(ctx, title, message, kind, null, false);
	}

	public static void ShowMessage(Context ctx, String title, String message, pEnum.MensajeKind kind, OnMessageCallback cb) {
		Show(ctx, title, message, kind, cb, false);
	}

	public static void ShowMessageModal(Context ctx, String title, String message) {
		ShowMessageModal(ctx, title, message, pEnum.MensajeKind.Information);
	}

	public static void ShowMessageModal(Context ctx, String title, String message, pEnum.MensajeKind kind) {
		Show(ctx, title, message, kind, null, true);
	}

	private static void Show(Context ctx, String title, String message, pEnum.MensajeKind kind, final OnMessageCallback cb, boolean modal) {
		// Information gets the info icon, while Error and Alert both get the alert icon. The OK
		// button has no listener of its own, so pressing it only dismisses the dialog.
		AlertDialog D = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setIcon(kind == pEnum.MensajeKind.Information ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
				.setPositiveButton(psCommon.getMasterLanguageString("Aceptar"), null)
				.create();
		DialogInterface.OnDismissListener L = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				OnMessageCallback CB = cb != null ? cb : onMessageCallback;
				if (CB != null)
					CB.MessageCallback();
			}
		};
		// In modal mode the listener is not attached to the dialog; RunModal calls it once after
		// its loop, so the call returns only after the callback has run.
		if (modal)
			RunModal(D, L);
		else {
			D.setOnDismissListener(L);
			D.show();
		}
	}

	/**
	 * Shows the dialog and runs the main queue here until the dialog is closed; then listener runs.
	 */
	static void RunModal(Dialog D, DialogInterface.OnDismissListener listener) {
		D.show();
		try {
			// next() is not public, so reflection opens it. Each message it yields is dispatched
			// to its Handler here, which keeps touches and drawing working while this call blocks.
			// The calling thread must have a Looper.
			Method NEXT = MessageQueue.class.getDeclaredMethod("next");
			NEXT.setAccessible(true);
			while (D.isShowing()) {
				Message M = (Message) NEXT.invoke(Looper.myQueue());
				M.getTarget().dispatchMessage(M);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		if (listener != null)
			listener.onDismiss(D);
	}
}
