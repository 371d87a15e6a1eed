/*
 * Tests the X report screen. Each test seeds a day of tickets, points the printer device at a
 * local network printer that writes its jobs into a temporary folder, opens the report page, and
 * checks both the printed jobs and an exported PDF. The static helpers tickets, elige, pdf and
 * linea are also used by the Z report tests, so their seed data and formats bind both classes.
 * Each dialog helper acts on the latest AlertDialog, so it must be called right after the command
 * that opened that dialog.
 */
package com.zenvatix.siodroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zenvatix.siobase.common.Dialogs;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManagerTest;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.reports.aListadoX;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class aListadoXTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();

	/** Paid tickets paid at cobro; ticket 4 is in an old Z 1 already and ticket 5 is unpaid. */
	static void tickets(SQLiteDatabase DB, String cobro) {
		DB.execSQL("INSERT INTO t0_Empresa (NombreComercial) VALUES ('Bar Pepe')");
		// Z 1 is an existing closed report: ticket 4 carries ReportZ 1, so it is counted there and
		// not among the open tickets.
		DB.execSQL("INSERT INTO td_InformesZ VALUES (1, '20000101000000', '20000101235959', 'S', 'A')");
		DB.execSQL("INSERT INTO tm_MediosPago (Codigo, Nombre, Tipo) VALUES ('EF', 'Efectivo', 'C'), ('TA', 'Tarjeta', 'T')");
		DB.execSQL("INSERT INTO tm_Usuarios (Codigo, Nombre) VALUES ('U1', 'Ana'), ('U2', 'Luis')");
		// Tickets 1–3 are paid ('A') and take their payment date from cobro. Ticket 2 has ReportZ
		// 0 rather than null, yet the three rows asserted below show that it still counts as open.
		// Ticket 5 is pending ('P') and has no payment date.
		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCreacion, FechaCobro, BaseImponible, Impuestos, Importe, Estado, ReportZ) VALUES "
				+ "('01', 1, ?1, ?1, 8.26, 1.74, 10, 'A', null), ('01', 2, ?1, ?1, 4.55, 0.95, 5.5, 'A', 0), ('01', 3, ?1, ?1, 6, 1.25, 7.25, 'A', null), "
				+ "('01', 4, ?1, ?1, 82.64, 17.36, 100, 'A', 1), ('01', 5, ?1, null, 0, 0, 3, 'P', null)", new Object[]{cobro});
		DB.execSQL("INSERT INTO tm_Impuestos (Codigo, Nombre, Porcentaje) VALUES ('1', 'IVA 21%', 21), ('2', 'IVA 10%', 10)");
		DB.execSQL("INSERT INTO tm_Articulos (Codigo, Nombre, IVA) VALUES ('CER', 'Cerveza', '1'), ('CAF', 'Cafe', '2')");
		// Ticket 3's third line has Estado 'D'. The Z test's figures leave it out: Cafe is 5 + 2 =
		// 7 units for 5.5 + 2.25 = 7.75, and Cerveza is 4 + 2 = 6 units for 10 + 5 = 15.00.
		DB.execSQL("INSERT INTO td_LineasTicket (Caja, Codigo, Linea, CodigoArticulo, Unidades, ImporteTotal, Estado) VALUES ('01', 1, 1, 'CER', 4, 10, 'A'), "
				+ "('01', 2, 1, 'CAF', 5, 5.5, 'A'), ('01', 3, 1, 'CER', 2, 5, 'A'), ('01', 3, 2, 'CAF', 2, 2.25, 'A'), ('01', 3, 3, 'CAF', 9, 9, 'D'), ('01', 5, 1, 'CAF', 3, 3, 'A')");
		// Per medium: Efectivo is 10 + 4 = 14.00 and Tarjeta is 5.5 + 3.25 = 8.75. Per user,
		// counts are tickets, not payments: Ana's three payments on tickets 1 and 3 give count 2
		// and 17.25, while Luis has one ticket for 5.50. Ticket 4's 100 is in Z 1.
		DB.execSQL("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado, MedioPago) VALUES "
				+ "('01', 1, 'U1', 10, 'A', 'EF'), ('01', 2, 'U2', 5.5, 'A', 'TA'), ('01', 3, 'U1', 4, 'A', 'EF'), ('01', 3, 'U1', 3.25, 'A', 'TA'), ('01', 4, 'U1', 100, 'A', 'EF')");
	}

	/** Accepts the choice dialog that a print command opens with its item i (sections: 0 none, 3 articles and time bands). */
	static void elige(int i) {
		AlertDialog D = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog must be the choice list; the idle after OK lets the action it starts
		// run.
		D.getListView().setItemChecked(i, true);
		D.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Names the PDF in the file name dialog, declines opening it, and reads its text. */
	static String pdf(String name) throws Exception {
		AlertDialog D = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((android.view.ViewGroup) D.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		D.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialogs.answer(false);
		ShadowLooper.idleMainLooper();
		// The PDF is read back from the public Downloads folder, under the given name plus ".pdf".
		File F = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".pdf");
		PdfReader R = new PdfReader(F.getPath());
		String T = "";
		// PdfReader numbers pages from 1; the text of each page is followed by a newline.
		for (int p = 1; p <= R.getNumberOfPages(); p++)
			T += new PdfTextExtractor(R).getTextFromPage(p) + "\n";
		return T;
	}

	/** A line of a report's list: name, count and amount. */
	static String linea(String nombre, int cantidad, String importe) {
		// Name left-aligned in 16 columns, then the count in 5 and the amount in 11, both
		// right-aligned: ("Efectivo", 2, "14.00") gives "Efectivo" plus 8 spaces, then "    2",
		// then "      14.00".
		return String.format("%-16s%5d%11s", nombre, cantidad, importe);
	}

	@Test
	public void theXListsTheOpenTicketsAndTotalsThemByPaymentMediumOnThePrinterAndInAPdf() throws Exception {
		// The page's data sources read this database, so seeding must come before the page opens.
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		// Payments dated now fall within the open X.
		tickets(DB, pBasics.getFieldFromDate(new Date()));
		// The printer is given port 0 and the temporary folder; its actual port is read from its
		// server socket.
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT IMPRESORA = new gsDevicePRT();
		IMPRESORA.Port = "localhost";
		IMPRESORA.PuertoRed = P.Server.getLocalPort();
		dDevices.SaveDevice("PRT", IMPRESORA);

		pInformesLauncher L = Robolectric.buildActivity(pInformesLauncher.class).setup().get();
		L.OpenPage(aListadoX.class);
		// Three rows, one for each of tickets 1–3: ticket 4 is already in Z 1 and ticket 5 is
		// unpaid.
		assertEquals(3, L.Pagina.GetDataSourceFindById("main").GetCursor().getCount());

		L.Pagina.Command_Generic(pEnum.PrintAction.PrintTicket);
		// With item 0 no extra section is added, and the printer gets two jobs: job 1 holds the X
		// totals and job 2 the list by employee.
		elige(0);
		String X = NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 1).toPath()));
		// 22.75 is 14.00 + 8.75, the payments of tickets 1–3.
		assertTrue(X, X.contains("INFORME X") && X.contains(linea("Efectivo", 2, "14.00")) && X.contains(linea("Tarjeta", 2, "8.75")) && X.contains("TOTAL      22.75"));
		String EMPLEADOS = NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 2).toPath()));
		assertTrue(EMPLEADOS, EMPLEADOS.contains(linea("Ana", 2, "17.25")) && EMPLEADOS.contains(linea("Luis", 1, "5.50")));
		P.Server.close();

		L.Pagina.Command_Generic(pEnum.PrintAction.ExportPDF);
		elige(0);
		String PDF = pdf("informex");
		assertTrue(PDF, PDF.contains(linea("Efectivo", 2, "14.00")) && PDF.contains(linea("Tarjeta", 2, "8.75")) && PDF.contains("TOTAL      22.75") && PDF.contains(linea("Ana", 2, "17.25")));
	}
}
