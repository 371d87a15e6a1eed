/*
 * Asks a yes/no question with OK and Cancel buttons. Build creates the dialog and records an OK
 * click in result, which starts as Cancel, so closing through Cancel, back or any other way reads
 * as Cancel. Run blocks through pMessage.RunModal, notifies the listener and returns whether OK
 * was chosen; RunNoModal shows the dialog and reports the result when it is dismissed.
 */
package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no question. Run() waits for the answer; RunNoModal hands it to the listener.
 */
public class pQuestion {

	public enum DialogResult {
		OK, Cancel
	}

	public interface OnDialogResult {
		void onResult(Object sender, DialogResult resultado);
	}

	private final String title;
	private final String message;
	private final Context ctx;
	private OnDialogResult listener;
	private DialogResult result = DialogResult.Cancel;

	public pQuestion(String title, String message, Context ctx) {
		this.title = title;
		this.message = message;
		this.ctx = ctx;
	}

	public void setOnDialogResult(OnDialogResult listener) {
		this.listener = listener;
	}

	public boolean Run() {
		pMessage.RunModal(Build(), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.onResult(pQuestion.this, result);
			}
		});
		return result == DialogResult.OK;
	}

	public static boolean Run(String title, String message, Context ctx) {
		return new pQuestion(title, message, ctx).Run();
	}

	public static void RunNoModal(String title, String message, Context ctx, final OnDialogResult listener) {
		// A fresh question owns the dialog, so the listener receives that instance together with
		// its own result.
		final pQuestion Q = new pQuestion(title, message, ctx);
		AlertDialog D = Q.Build();
		D.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.onResult(Q, Q.result);
			}
		});
		D.show();
	}

	private AlertDialog Build() {
		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(psCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The click handler runs before the dialog is dismissed, so onDismiss
						// already sees OK.
						result = DialogResult.OK;
					}
				})
				.setNegativeButton(psCommon.getMasterLanguageString("Cancelar"), null)
				.create();
	}
}
