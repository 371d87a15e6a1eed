/*
 * Shared base for the app's screens. On creation it makes itself cCommon's context, builds a
 * header holding the title and a slot for actions, and offers an options menu whose help item
 * shows the caption and body a subclass set. onCreateOptionsMenu keeps the menu and calls the
 * MenuCreated hook, and SetActionBar forces that rebuild. Clicks on gsAction items arrive through
 * OnDataActionExecute and go to DoAction, which subclasses override. It also sends e-mail through
 * a chooser and prints a PDF file through the platform print service.
 */
package com.zenvatix.siodroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Base of every screen of the app: title, header, help texts and the options menu.
 */
public class cSiodroidActivity extends AppCompatActivity implements com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener {

	protected String TAG = "cSiodroidActivity";
	protected String sHelpCaption;
	protected String sHelpBody;
	public Menu ActivityMenu;
	protected LinearLayout layoutActionsPDA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new screen replaces cCommon's static context, so helpers such as getDrawable then
		// work on the most recently created screen.
		cCommon.UpdateContext(this);
	}

	public void SetTitle(int stringResId) {
		setTitle(cCommon.getLanguageString(stringResId));
	}

	/**
	 * Builds the screen header into header: the title, and the place of the screen's actions.
	 */
	public void MountCabecera(Context ctx, LinearLayout header) {
		// Clearing first lets the header be rebuilt without duplicated views. The title gets width
		// 0 and weight 1, so it fills whatever the action area leaves.
		header.removeAllViews();
		TextView TV = new TextView(ctx);
		TV.setText(getTitle());
		TV.setTypeface(Typeface.DEFAULT_BOLD);
		TV.setTextSize(20);
		header.addView(TV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layoutActionsPDA = new LinearLayout(ctx);
		header.addView(layoutActionsPDA);
	}

	public boolean IsDisplayPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Offers to send the file by e-mail (ACTION_SEND through the app's FileProvider).
	 */
	public void SendEmailFileAttach(String to, String subject, String body, File attachment) {
		Intent I = EmailIntent(to, subject, body);
		// The authority must match a FileProvider declared for this package, and the file must lie
		// in one of its paths, or getUriForFile throws IllegalArgumentException. The read grant
		// lets the chosen mail app open the content URI.
		I.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", attachment));
		I.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(I, subject));
	}

	// region ayuda

	public void setHelpCaption(int stringResId) {
		// Keeps the resource's entry name, not its text. The name is used as a language key when
		// the help dialog opens, while setHelpMessage resolves its text at once.
		sHelpCaption = getResources().getResourceEntryName(stringResId);
	}

	public void setHelpMessage(int stringResId) {
		sHelpBody = cCommon.getLanguageString(stringResId);
	}

	public void setSHelpCaption(String key) {
		sHelpCaption = key;
	}

	public void setSHelpMessage(String body) {
		sHelpBody = body;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActivityMenu = menu;
		// The help item (id 1) appears only when a caption was set before the menu is built.
		if (sHelpCaption != null)
			menu.add(Menu.NONE, 1, Menu.NONE, cCommon.getLanguageString("Ayuda"));
		MenuCreated();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			new AlertDialog.Builder(this).setTitle(cCommon.getLanguageString(sHelpCaption))
					.setMessage(sHelpBody).setPositiveButton(android.R.string.ok, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void MenuCreated() {
	}

	// endregion

	public void ShowToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	/** Told once the e-mail has been handed to the mail app. */
	public interface OnSendEmailSafeHandler {
		void onSafe();
	}

	/**
	 * Offers to send the text by e-mail (ACTION_SEND), then tells onSafe, if given.
	 */
	public void SendEmailFileAttach(String to, String subject, String body, OnSendEmailSafeHandler onSafe) {
		startActivity(Intent.createChooser(EmailIntent(to, subject, body), subject));
		// onSafe runs right after the chooser is started, not after the user sends the message.
		if (onSafe != null)
			onSafe.onSafe();
	}

	private static Intent EmailIntent(String to, String subject, String body) {
		Intent I = new Intent(Intent.ACTION_SEND);
		I.setType("message/rfc822");
		I.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		I.putExtra(Intent.EXTRA_SUBJECT, subject);
		I.putExtra(Intent.EXTRA_TEXT, body);
		return I;
	}

	/** Hands the PDF to Android's print service, under title. */
	public void LaunchGooglePrint(final File pdf, String title) {
		((android.print.PrintManager) getSystemService(Context.PRINT_SERVICE)).print(title, new android.print.PrintDocumentAdapter() {
			@Override
			public void onLayout(android.print.PrintAttributes oldAttributes, android.print.PrintAttributes newAttributes, android.os.CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
				// Reports a document layout on every call, with changed set to true, and leaves
				// the page count unknown.
				callback.onLayoutFinished(new android.print.PrintDocumentInfo.Builder(pdf.getName()).setContentType(android.print.PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
			}

			@Override
			public void onWrite(android.print.PageRange[] pages, android.os.ParcelFileDescriptor destination, android.os.CancellationSignal cancel, WriteResultCallback callback) {
				try {
					java.io.InputStream IN = new java.io.FileInputStream(pdf);
					java.io.OutputStream OUT = new java.io.FileOutputStream(destination.getFileDescriptor());
					byte[] B = new byte[8192];
					// Copies in 8 KB blocks until read returns 0 or -1 at the end of the file.
					for (int N = IN.read(B); N > 0; N = IN.read(B))
						OUT.write(B, 0, N);
					IN.close();
					OUT.close();
					// Whatever pages were asked for, the callback reports that all pages were
					// written.
					callback.onWriteFinished(new android.print.PageRange[]{android.print.PageRange.ALL_PAGES});
				} catch (java.io.IOException e) {
					callback.onWriteFailed(e.toString());
				}
			}
		}, null);
	}

	// region acciones

	/** Builds the options menu (ActivityMenu) of the action bar again; MenuCreated follows. */
	public void SetActionBar() {
		invalidateOptionsMenu();
	}

	public com.zenvatix.siobase.persistence.gsAction CreateAction(String code, String caption, String iconName) {
		return new com.zenvatix.siobase.persistence.gsAction(code, caption, com.zenvatix.siobase.common.pEnum.ToolBarAction.Custom);
	}

	/** An action of the screen's gsActionBar was clicked. */
	protected void DoAction(com.zenvatix.siobase.persistence.gsAction action) {
	}

	@Override
	public Boolean OnDataActionExecute(com.zenvatix.siobase.persistence.gsAction action) {
		// Subclasses react in DoAction; the return is true whatever the action.
		DoAction(action);
		return true;
	}

	// endregion
}
