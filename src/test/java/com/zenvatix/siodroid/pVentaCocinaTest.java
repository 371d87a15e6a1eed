package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManagerTest;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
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

import java.nio.file.Files;

/**
 * The order sent to the kitchen (Cocina) and the packs chosen on the sale screen, with the seed's
 * catalogue (CAFE, MENU and the pack INFANTIL, all of the group of kitchen printer 1) and the
 * printer stand-in as kitchen printer 1.
 */
@RunWith(RobolectricTestRunner.class)
public class pVentaCocinaTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();
	private NetworkPrinter COCINA;
	private pVenta V;

	@Before
	public void venta() throws Exception {
		// AsyncTasks run inline on the calling thread, so work the screen starts that way has
		// finished when the next test line runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppRunner.seed("src/test/resources/seed-venta.txt");
		COCINA = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT CO1 = dDevices.LoadDeviceCO1();
		CO1.Port = "127.0.0.1";
		CO1.PuertoRed = COCINA.Server.getLocalPort();
		dDevices.SaveDevice("CO1", CO1);
		V = Robolectric.buildActivity(pVenta.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void fin() throws Exception {
		COCINA.Server.close();
	}

	// Presses Cocina; the text of the kitchen's job n
	private String Cocina(int n) throws Exception {
		V.Tecla("Cocina");
		// Job n counts from 1 since setup, so each call expects exactly one more kitchen job than
		// the one before.
		return NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), n).toPath()));
	}

	@Test
	public void theKitchenGetsOnlyWhatWasNotSentYetAndNothingMoreUntilALineChanges() throws Exception {
		V.AddArticulo("CAFE");
		V.AddArticulo("MENU");
		String T = Cocina(1);
		assertTrue(T, T.contains("Ticket 01/0000001\n") && T.contains("\n1.0 Café\n1.0 Menú del día\n"));

		// This press with nothing new is not read. Job 2 must then hold only the CAFE added next,
		// which shows that the empty send printed nothing.
		V.Tecla("Cocina");
		V.AddArticulo("CAFE");
		T = Cocina(2);
		assertTrue(T, T.contains("-\n1.0 Café\n-"));

		V.TICKET.GetLineasTicket().get(1).setUnidades(3f);
		V.TICKET.GetLineasTicket().get(0).setEstado("D");
		T = Cocina(3);
		assertTrue(T, T.contains("-\nANULAR 1.0 Café\n2.0 Menú del día\n-"));
	}

	@Test
	public void aPacksChosenProductsBecomeLinesOfThePackLineAndGoToTheKitchenUnderIt() throws Exception {
		V.AddArticulo("CAFE");
		V.AddArticulo("INFANTIL");
		// Lets the pack's choice dialog show before Elegir looks for it.
		ShadowLooper.idleMainLooper();
		Elegir("Hamburguesa");
		Elegir("Zumo");
		StringBuilder S = new StringBuilder();
		for (sdTicketLinea L : V.TICKET.GetLineasTicket())
			S.append(L.getCodigoArticulo()).append(' ').append(L.getLinea()).append(' ').append(L.getTipo()).append(' ').append(L.getPerteneceA()).append('|');
		assertEquals("CAFE 1 1 null|INFANTIL 2 2 null|HAMB 3 3 2|ZUMO 4 3 2|", S.toString());
		assertEquals(Float.valueOf(9.5f), V.TICKET.GetCabecera().getImporte());

		String T = Cocina(1);
		// The pack's products print right after the pack, each with @ before its name.
		assertTrue(T, T.contains("-\n1.0 Café\n1.0 Menú infantil\n1.0 @Hamburguesa\n1.0 @Zumo\n-"));
	}

	// Taps the product in the pack's dialog
	private static void Elegir(String producto) {
		// Finds the view that shows the product's name in the latest dialog. Idling afterwards
		// lets the click's work finish before the next choice.
		View B = pDispositivosTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), producto);
		B.performClick();
		ShadowLooper.idleMainLooper();
	}
}
