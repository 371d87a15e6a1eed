/*
 * Fills main with two users and four tickets, then opens the per-user sales report of
 * pInformesLauncher. Its grid rows, total and chart are checked first for the current month, then
 * for a single day after Filtrar. Finally the CSV and PDF exports written to the public Downloads
 * folder are read back. Small recursive helpers build the test dates and tickets and read what the
 * views show.
 */
package com.zenvatix.siodroid;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class pInformesLauncherTest {

	@Test
	public void salesPerUserTotalsEachUserOfTheMonthAndTheFilterNarrowsThemToTheRange() throws Exception {
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		DB.execSQL("INSERT INTO tm_Usuarios (Codigo, Nombre) VALUES ('U1', 'Ana'), ('U2', 'Luis')");
		// Tickets 1 to 3 fall on days 1 and 2 of this month and ticket 4 on the previous month, so
		// the month gives Ana 10+5.5=15.50 and Luis 7.25, total 22.75, leaving out the 100.
		ticket(DB, 1, day(0, 1, 10, 0, 0), "U1", 10);
		ticket(DB, 2, day(0, 2, 10, 0, 0), "U1", 5.5);
		ticket(DB, 3, day(0, 2, 10, 0, 0), "U2", 7.25);
		ticket(DB, 4, day(-1, 15, 10, 0, 0), "U2", 100);

		pInformesLauncher L = Robolectric.buildActivity(pInformesLauncher.class).setup().get();
		find(L.getWindow().getDecorView(), "Ventas por usuario").performClick();
		gsEditGrid GRID = (gsEditGrid) L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference().getComponent();
		assertEquals(Arrays.asList("Ana|15.50|", "Luis|7.25|"), rows(GRID));
		assertTrue(texts(GRID).contains("Total: 22.75|"));
		assertEquals(Arrays.asList("Ana: 15.50", "Luis: 7.25"), L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").GetCurrentValue());

		gsAbstractEditDateRange DR = (gsAbstractEditDateRange) L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		// From 00:00:00 to 23:59:59 of day 2 keeps tickets 2 and 3: Ana 5.50, Luis 7.25, total
		// 12.75.
		DR.setFromDate(day(0, 2, 0, 0, 0));
		DR.setToDate(day(0, 2, 23, 59, 59));
		DR.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
		find(L.getWindow().getDecorView(), "Filtrar").performClick();
		assertEquals(Arrays.asList("Ana|5.50|", "Luis|7.25|"), rows(GRID));
		assertTrue(texts(GRID).contains("Total: 12.75|"));

		// Each export writes one file here; the CSV is deleted after reading, so listFiles()[0] is
		// then the PDF.
		File DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Menu item ids are PRINT plus the action's ordinal.
		Shadows.shadowOf(L).clickMenuItem(pInformesLauncher.PRINT + pEnum.PrintAction.ExportCSV.ordinal());
		assertEquals(Arrays.asList("Usuario;Total", "Ana;5.50", "Luis;7.25", "Total;12.75"), Files.readAllLines(DIR.listFiles()[0].toPath()));
		DIR.listFiles()[0].delete();
		Shadows.shadowOf(L).clickMenuItem(pInformesLauncher.PRINT + pEnum.PrintAction.ExportPDF.ordinal());
		String PDF = new PdfTextExtractor(new PdfReader(DIR.listFiles()[0].getPath())).getTextFromPage(1);
		assertTrue(PDF, PDF.contains("Ana 5.50") && PDF.contains("Luis 7.25") && PDF.contains("Total 12.75"));
	}

	// A time of this month (months 0) or of another one.
	private static Date day(int months, int day, int h, int m, int s) {
		Calendar C = Calendar.getInstance();
		// add moves across year ends (months -1 in January gives December of the year before); set
		// then fixes day and time in that year and month, keeping the current milliseconds.
		C.add(Calendar.MONTH, months);
		C.set(C.get(Calendar.YEAR), C.get(Calendar.MONTH), day, h, m, s);
		return C.getTime();
	}

	private static void ticket(SQLiteDatabase DB, int codigo, Date cobro, String usuario, double importe) {
		// Each ticket is a header on till 01 with collection date and amount, plus a matching
		// collection row carrying the user, both with Estado A.
		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCobro, Importe, Estado) VALUES ('01', ?, ?, ?, 'A')", new Object[]{codigo, pBasics.getFieldFromDate(cobro), importe});
		DB.execSQL("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado) VALUES ('01', ?, ?, ?, 'A')", new Object[]{codigo, usuario, importe});
	}

	// Texts of each row that the grid's list shows.
	private static List<String> rows(gsEditGrid grid) {
		// Row views come from the adapter with no recycled view, so rows not on screen are read
		// too.
		ListAdapter A = ((ListView) find(grid, ListView.class)).getAdapter();
		List<String> R = new ArrayList<>();
		for (int i = 0; i < A.getCount(); i++)
			R.add(texts(A.getView(i, null, null)));
		return R;
	}

	/**
	 * Depth-first, each TextView's text followed by |, so a row showing Ana and 15.50 gives
	 * Ana|15.50|.
	 */
	private static String texts(View V) {
		if (V instanceof TextView)
			return ((TextView) V).getText() + "|";
		StringBuilder SB = new StringBuilder();
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				SB.append(texts(((ViewGroup) V).getChildAt(i)));
		return SB.toString();
	}

	// The first view whose text is what (a String), or of class what.
	private static View find(View V, Object what) {
		// A Class matches only the exact class, not subclasses; a String must equal the whole
		// text. Children are searched in order, so the first hit wins; null when none matches.
		if (what.equals(V.getClass()) || V instanceof TextView && what.equals(((TextView) V).getText().toString()))
			return V;
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
				View R = find(((ViewGroup) V).getChildAt(i), what);
				if (R != null)
					return R;
			}
		return null;
	}
}
