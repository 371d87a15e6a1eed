package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManagerTest;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.standin.CardTerminal;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * Sales paid from the sale screen through cCobroRapido, with the catalogue and settings of the
 * run's seed (two articles: CAFE 1.50, MENU 12.00; card terminal limit 10.00) and the printer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class pVentaTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();
	private NetworkPrinter PRINTER;
	private pVenta V;

	@Before
	public void venta() throws Exception {
		// AsyncTasks run inline, so a payment's background work is done when Vender returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppRunner.seed("src/test/resources/seed-venta.txt");
		PRINTER = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT PRT = dDevices.LoadDevicePRT();
		// Only the port changes; the rest of device PRT stays as loaded from the seed.
		PRT.PuertoRed = PRINTER.Server.getLocalPort();
		dDevices.SaveDevice("PRT", PRT);
		V = Robolectric.buildActivity(pVenta.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void fin() throws Exception {
		PRINTER.Server.close();
	}

	// Adds the articles, types the amount and presses the key (or the Tarjeta button); a message
	// the payment shows is closed
	private void Vender(String tecla, String importe, String... articulos) {
		for (String A : articulos)
			V.AddArticulo(A);
		// A null amount types nothing; the key then pays the amount owed, as the FastCash and card
		// tests show.
		for (char C : (importe == null ? "" : importe).toCharArray())
			V.BOTONERA.SimulateKeyPress(String.valueOf(C));
		// Tarjeta is a button on the screen, not a keypad key, so it is found by its text and
		// clicked.
		if (tecla.equals("Tarjeta"))
			pDispositivosTest.find(V.getWindow().getDecorView(), "Tarjeta").performClick();
		else
			V.BOTONERA.SimulateKeyPress(tecla);
		// Queued behind what the payment has already posted to the main looper, so the check runs
		// when the payment's message can be showing. The cast expects that message to be an
		// AlertDialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Dialog D = ShadowDialog.getLatestDialog();
				if (D != null && D.isShowing())
					((AlertDialog) D).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static String Consulta(String sql) {
		// Gives the first column of the first row of the query on the main database.
		return DatabaseUtils.stringForQuery(gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase(), sql, null);
	}

	// Estado, fiscal number and type of the stored ticket
	private static String Cabecera(int codigo) {
		// A NULL CodigoFiscal shows as '-', so an unpaid ticket reads 'P - N'.
		return Consulta("SELECT Estado || ' ' || IFNULL(CodigoFiscal, '-') || ' ' || Tipo FROM td_CabecerasTicket WHERE Codigo = " + codigo);
	}

	private static String Cobros(int codigo) {
		// GROUP_CONCAT joins the payment rows with '|' and gives NULL when there are none, which
		// IFNULL turns into an empty string. A NULL PAYMENT_PREAUTH shows as '-'.
		return Consulta("SELECT IFNULL(GROUP_CONCAT(Estado || ' ' || MedioPago || ' ' || TotalRecibido || ' ' || IFNULL(PAYMENT_PREAUTH, '-'), '|'), '') FROM td_CobrosTicket WHERE CodigoTicket = " + codigo);
	}

	@Test
	public void aCashSaleIsSavedPaidWithItsFiscalNumberAndChangeAndIsPrinted() throws Exception {
		Vender("Cash", "20", "CAFE", "MENU");
		assertEquals("A 1 N", Cabecera(1));
		// CAFE 1.50 + MENU 12.00 = 13.50 is owed. The 20 received in cash (EF) is one row, and the
		// change, 20 − 13.50 = 6.50, is a second row with Estado R and −6.5.
		assertEquals("A EF 20.0 -|R EF -6.5 -", Cobros(1));
		String TEXT = NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 1).toPath()));
		assertTrue(TEXT, TEXT.contains("Factura simplificada 01/0000001\n") && TEXT.contains(String.format("%-32s%10s\n", "Cambio", "6.50")));
		// Once paid, the screen holds a new ticket, number 2.
		assertEquals(Integer.valueOf(2), V.TICKET.GetCabecera().getNumticket());
	}

	@Test
	public void withoutAFormatSetTheTicketIsPrintedInFormat1() throws Exception {
		// With FORMATO cleared, the sale must still print the simplified invoice.
		gsConfigData.SetConfig("CLNT", "FORMATO", null);
		Vender("FastCash", null, "CAFE");
		assertEquals("A 1 N", Cabecera(1));
		String TEXT = NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 1).toPath()));
		assertTrue(TEXT, TEXT.contains("Factura simplificada 01/0000001\n"));
		assertEquals(Integer.valueOf(2), V.TICKET.GetCabecera().getNumticket());
	}

	@Test
	public void payingLessThanOwedIsRefused() {
		// 5 against 13.50 owed: a toast is shown, no payment row is stored and nothing stays on
		// the ticket in memory.
		Vender("Cash", "5", "CAFE", "MENU");
		assertEquals(V.getString(R.string.Falta_dinero_para_cubrir_el_importe_), ShadowToast.getTextOfLatestToast());
		assertEquals("P - N", Cabecera(1));
		assertEquals("", Cobros(1));
		assertTrue(V.TICKET.GetPagosTicket().isEmpty());
	}

	/**
	 * Puts an approved card (TA) payment straight on the ticket in memory, numbered by its
	 * position, without going through the terminal.
	 */
	private static void PagoTarjeta(sdTicket T, float importe) {
		sdTicketPago P = T.AddLineaPago();
		P.setLinea(T.GetPagosTicket().size() - 1);
		P.setEstado("A");
		P.setMedioPago("TA");
		P.setTotalRecibido(importe);
		P.setImporte(importe);
		P.setImporteDivisa(0f);
	}

	// A card sale within the terminal's limit is paid; over it, declined, and the card payments of
	// that ticket already approved are voided, each once
	@Test
	public void aCardDeclinedByTheTerminalLeavesTheTicketUnpaidAndVoidsTheCardPaymentsApprovedBeforeIt() {
		CardTerminal.APROBADOS.clear();
		Vender("Tarjeta", null, "CAFE");
		assertEquals("A 1 N", Cabecera(1));
		assertEquals("A TA 1.5 N", Cobros(1));

		V.AddArticulo("MENU");
		V.AddArticulo("MENU");
		PagoTarjeta(V.TICKET, 5);
		PagoTarjeta(V.TICKET, 4);
		// Two MENU owe 24.00, 9.00 is already on the ticket by card, and 15 is typed, over the
		// terminal's 10.00 limit. The charge is declined and ticket 2 stays unpaid. Each earlier
		// card payment is voided once by a row of its negative amount, and all four rows end with
		// Estado T.
		Vender("Tarjeta", "15");
		assertEquals("P - N", Cabecera(2));
		assertEquals(1, CardTerminal.APROBADOS.size());
		StringBuilder S = new StringBuilder();
		for (sdTicketPago P : V.TICKET.GetPagosTicket())
			S.append(P.getEstado()).append(' ').append(P.getTotalRecibido()).append('|');
		assertEquals("T 5.0|T 4.0|T -5.0|T -4.0|", S.toString());
	}

	// A terminal that charges at once (TEF00001) and declines: the sale is reported unpaid
	@Test
	public void aChargeDeclinedByASynchronousTerminalLeavesTheTicketUnpaid() {
		gsConfigData.SetConfig("TEF", "MODELO", "TEF00001");
		Vender("Tarjeta", null, "MENU");
		assertEquals("P - N", Cabecera(1));
		assertTrue(V.TICKET.GetPagosTicket().isEmpty());
		assertEquals("No cobrado", V.ESTADO.getText().toString());
	}

	@Test
	public void aRefundTicketTakesAnAmendmentNumber() {
		V.AddArticulo("CAFE");
		V.TICKET.GetLineasTicket().get(0).setUnidades(-1f);
		V.TICKET.UnFreeze();
		Vender("FastCash", null);
		assertEquals("A 1 A", Cabecera(1));
		// The negative units make the sale a refund. It is stored with Tipo A, and counter R
		// reaches 1; the ticket counter T is left out of the check.
		assertEquals("R1", Consulta("SELECT GROUP_CONCAT(Tipo || Valor) FROM td_Contadores WHERE Tipo <> 'T'"));
	}
}
