/*
 * Builds a titled prompt whose only view is a single-line EditText. The OK button passes the typed
 * text to the subclass's onOkClicked, and Cancel only closes the dialog.
 */
package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A one-line text input; onOkClicked receives the text when OK is pressed.
 */
public abstract class pInputDialog extends AlertDialog.Builder {

	public pInputDialog(Context ctx, int titleResId, int messageResId) {
		super(ctx);
		setTitle(psCommon.getLanguageString(titleResId));
		setMessage(psCommon.getLanguageString(messageResId));
		final EditText INPUT = new EditText(ctx);
		INPUT.setSingleLine();
		setView(INPUT);
		setPositiveButton(psCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// INPUT is read when the button is clicked, so the text is whatever was typed at
				// the moment OK was pressed.
				onOkClicked(INPUT.getText().toString());
			}
		});
		setNegativeButton(psCommon.getMasterLanguageString("Cancelar"), null);
	}

	public abstract boolean onOkClicked(String input);
}
