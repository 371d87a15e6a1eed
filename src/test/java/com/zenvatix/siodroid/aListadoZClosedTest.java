/*
 * Tests the closed-Z report screen: closing the day through its button, refusing to close while an
 * unpaid ticket has lines, listing the new Z and reprinting it as a PDF, and leaving out a Z that
 * is not active. It reuses aListadoXTest's seed data, dated yesterday, so that every ticket falls
 * in a past day that must be closed. Dialogs are answered by accept, which must be called before
 * the click that opens them: it posts a main-looper task that reposts itself until it has pressed
 * OK on the expected number of dialogs or its time runs out.
 */
package com.zenvatix.siodroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataCursor;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.reports.aListadoZClosed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class aListadoZClosedTest {

	/**
	 * Accepts, as they show, the next n dialogs that have a button (questions and messages, modal
	 * or not); gives up after 20 s.
	 */
	static void accept(final int n) {
		// The limit starts counting when accept is called, not when the first dialog shows.
		final long HASTA = System.currentTimeMillis() + 20000;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			// The remaining count and the last dialog pressed are fields of the Runnable, so each
			// run of the same instance sees them.
			int QUEDAN = n;
			AlertDialog ULTIMO;

			@Override
			public void run() {
				AlertDialog D = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				// Each dialog is pressed once: the latest dialog is skipped while it is the one
				// pressed last, and a dialog that is hidden or has no visible OK button is left
				// alone.
				if (D != null && D != ULTIMO && D.isShowing() && D.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
					ULTIMO = D;
					QUEDAN--;
					D.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
				// Each run posts the same task again, so it keeps running among the other
				// main-looper tasks until n dialogs are pressed or time is up.
				if (QUEDAN > 0 && System.currentTimeMillis() < HASTA)
					new Handler(Looper.getMainLooper()).post(this);
			}
		});
	}

	@Test
	public void closingTheDayMakesAZThatListsWithNoTicketPendingAndItsPdfHoldsItsTotals() throws Exception {
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		Calendar AYER = Calendar.getInstance();
		// Yesterday's date makes every ticket belong to a past day, which the closing has to
		// close.
		AYER.add(Calendar.DATE, -1);
		aListadoXTest.tickets(DB, pBasics.getFieldFromDate(AYER.getTime()));

		pInformesLauncher L = Robolectric.buildActivity(pInformesLauncher.class).setup().get();
		L.OpenPage(aListadoZClosed.class);
		View CERRAR = ((gsEditButton) L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonCierreZ").getComponentReference().getComponent()).getComponent();

		// with today, yes; close the pending days, yes; the unpaid ticket 5 stops the closing
		accept(3);
		CERRAR.performClick();
		ShadowLooper.idleMainLooper();
		// The day stays unclosed and the list shows no Z.
		assertEquals(1, cZReport.GetUnclosedZReports(true).size());
		assertEquals(0, L.Pagina.GetDataSourceFindById("main").GetCursor().getCount());

		// With ticket 5 marked 'D' it no longer stops the closing, and the second click closes the
		// day.
		DB.execSQL("UPDATE td_CabecerasTicket SET Estado = 'D' WHERE Codigo = 5");
		accept(3);
		CERRAR.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, cZReport.GetUnclosedZReports(true).size());
		gsGenericDataCursor LISTA = L.Pagina.GetDataSourceFindById("main").GetCursor();
		assertEquals(1, LISTA.getCount());
		LISTA.moveToFirst();
		// The new Z is number 2 because the seed already holds Z 1.
		assertEquals(2, LISTA.getInt("Codigo_Z"));

		// reprint of the selected Z as a PDF
		ListView LV = find((ViewGroup) L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference().getComponent());
		LV.performItemClick(LV.getAdapter().getView(0, null, LV), 0, 0);
		L.Pagina.Command_Generic(pEnum.PrintAction.ExportPDF);
		aListadoXTest.elige(0);
		// Item 3 adds the article and time-band sections, which hold the Cafe and Cerveza lines
		// asserted below.
		aListadoXTest.elige(3);
		String PDF = aListadoXTest.pdf("z2");
		// The IVA 21% figure matches the tax inside Cerveza's 15.00 at 21%: 15 − 15 / 1.21 ≈ 2.60.
		assertTrue(PDF, PDF.contains("INFORME Z 2") && PDF.contains(aListadoXTest.linea("Efectivo", 2, "14.00")) && PDF.contains(aListadoXTest.linea("Tarjeta", 2, "8.75"))
				&& PDF.contains("TOTAL      22.75") && PDF.contains(aListadoXTest.linea("Luis", 1, "5.50"))
				&& PDF.contains(String.format("%-21s%11s", "IVA 21%", "2.60")) && PDF.contains(aListadoXTest.linea("Cafe", 7, "7.75")) && PDF.contains(aListadoXTest.linea("Cerveza", 6, "15.00")));
	}

	@Test
	public void aZThatIsNotActiveIsNeitherListedNorFiltered() throws Exception {
		Calendar AYER = Calendar.getInstance();
		AYER.add(Calendar.DATE, -1);
		// Two Zs of yesterday that differ only in their last column, 'A' and 'D'; the count stays
		// at 1 both before and after the filter button is pressed.
		gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().execSQL("INSERT INTO td_InformesZ VALUES (1, ?1, ?1, 'N', 'A'), (2, ?1, ?1, 'N', 'D')", new Object[]{pBasics.getFieldFromDate(AYER.getTime())});

		pInformesLauncher L = Robolectric.buildActivity(pInformesLauncher.class).setup().get();
		L.OpenPage(aListadoZClosed.class);
		assertEquals(1, L.Pagina.GetDataSourceFindById("main").GetCursor().getCount());
		((gsEditButton) L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").getComponentReference().getComponent()).getComponent().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, L.Pagina.GetDataSourceFindById("main").GetCursor().getCount());
	}

	/**
	 * Depth-first search that returns the first ListView under V, or null when there is none.
	 */
	private static ListView find(ViewGroup V) {
		for (int i = 0; i < V.getChildCount(); i++) {
			View C = V.getChildAt(i);
			ListView R = C instanceof ListView ? (ListView) C : C instanceof ViewGroup ? find((ViewGroup) C) : null;
			if (R != null)
				return R;
		}
		return null;
	}
}
