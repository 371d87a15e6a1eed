package com.zenvatix.siodroid.reports;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.io.File;
import java.util.ArrayList;

/**
 * E-mail of closed Z reports: a PDF per Z (as aListadoZClosed previews it) handed to the mail app,
 * addressed to the CLNT/EMAIL_INFORMEZ setting; the Z is then marked as sent (Email_Z 'S').
 */
public class aListadoZClosed_Addendum {

	/** Sends the Z reports zCodes; false when their PDFs could not be made or sent. */
	public static boolean CreateAndSendEmail(ArrayList<Integer> zCodes) {
		try {
			ArrayList<Uri> PDFS = new ArrayList<Uri>();
			for (Integer CODIGO : zCodes) {
				File PDF = new File(cCore.context.getCacheDir(), "Z_" + CODIGO + ".pdf");
				aListadoZClosed.GeneratePdfFile("", PDF.getAbsolutePath(), aListadoZClosed.PreviewZ(false, false, new pDateRange(), (double) CODIGO));
				PDFS.add(FileProvider.getUriForFile(cCore.context, cCore.context.getPackageName() + ".fileProvider", PDF));
			}
			String EMAIL = gsConfigData.GetConfig("CLNT", "EMAIL_INFORMEZ");
			Intent I = new Intent(Intent.ACTION_SEND_MULTIPLE);
			I.setType("application/pdf");
			I.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL == null ? "" : EMAIL});
			I.putExtra(Intent.EXTRA_SUBJECT, cCommon.getLanguageString(R.string.InformeEmailSubject));
			I.putExtra(Intent.EXTRA_TEXT, cCommon.getLanguageString(R.string.InformeEmailBody));
			I.putParcelableArrayListExtra(Intent.EXTRA_STREAM, PDFS);
			I.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			cCore.context.startActivity(I);
			for (Integer CODIGO : zCodes)
				gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().execSQL("UPDATE td_InformesZ SET Email_Z = 'S' WHERE Codigo_Z = ?", new Object[]{CODIGO});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** After a closing: sends the new Z reports when an address is set for them. */
	public static void CreateAndSendAutoEmail(ArrayList<Integer> zCodes) {
		if (!zCodes.isEmpty() && pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "EMAIL_INFORMEZ")))
			CreateAndSendEmail(zCodes);
	}
}
