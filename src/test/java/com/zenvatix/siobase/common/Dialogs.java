package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: answers the next dialog that a modal call (pQuestion.Run, pMessage.ShowMessageModal) waits on.
 * Call it just before the call that shows the dialog.
 */
public class Dialogs {

	public static void answer(final boolean ok) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog D = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				D.getButton(ok || D.getButton(DialogInterface.BUTTON_NEGATIVE) == null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
	}
}
