/*
 * Exercises the ticket server in two ways. In the first test, a local ServerSocket hands each
 * connection to a ClientThread and the settings point this terminal at it in siodroid mode.
 * cDBTicket tasks then create, save and recall a ticket that lands in this device's main database,
 * and a closed port makes the version query answer IOERROR. In the second test, the server screen
 * is opened from the menu and its service is started by hand. The first client then makes the
 * service ask to stop, and the screen reports it stopped.
 */
package com.zenvatix.siodroid.server;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBTicketTest;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zenvatix.siodroid.pMenu;
import com.zenvatix.siodroid.pServidor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The ticket server: a terminal in siodroid mode runs the cDBTicket tasks on a ClientThread that
 * serves this device's store; an unlicensed server stops at its licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	private ServerSocket SERVIDOR;

	@After
	public void local() throws Exception {
		// ConnectionKind is static; it is set back to local after each test so the next one starts
		// in local mode.
		cCore.ConnectionKind = cCore.ConnectionKindEnum.local;
		if (SERVIDOR != null)
			SERVIDOR.close();
	}

	// Each connection to a free port of this machine goes to a ClientThread, as ServerThread hands it
	private void Servir() throws Exception {
		// Port 0 picks a free port, which is published through the SERVIDOR settings HOST and
		// PUERTO.
		SERVIDOR = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					// Accepts until @After closes the socket; accept then throws, and the empty
					// catch ends the thread.
					while (true)
						new ClientThread(SERVIDOR.accept()).start();
				} catch (Exception e) {
				}
			}
		}.start();
		gsConfigData.SetConfig("SERVIDOR", "HOST", "localhost");
		gsConfigData.SetConfig("SERVIDOR", "PUERTO", String.valueOf(SERVIDOR.getLocalPort()));
	}

	@Test
	public void aTerminalInSiodroidModeCreatesSavesAndRecallsATicketStoredOnTheServer() throws Exception {
		SQLiteDatabase MAIN = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		// Tariff 1 with VAT included and CAFE at 1.5, so a line of 2 units is worth 3.0.
		MAIN.execSQL("INSERT INTO tm_Tarifas (Codigo, IVAIncluido) VALUES ('1', 'S')");
		MAIN.execSQL("INSERT INTO tm_Articulos (Codigo, Nombre, Tipo, UnidadValor) VALUES ('CAFE', 'Café', '1', 1)");
		MAIN.execSQL("INSERT INTO tm_TarifasArticulos (Tarifa, Articulo, Precio) VALUES ('1', 'CAFE', 1.5)");
		gsConfigData.SetConfig("CAJA", "CAJA", "02");
		gsConfigData.SetConfig("CAJA", "USUARIO", "U1");
		gsConfigData.SetConfig("CAJA", "TARIFA", "1");
		gsConfigData.SetConfig("SERVIDOR", "CONEXION", "siodroid");
		cMain.LoadUsuario();
		Servir();

		// Creating through the server stores the header in this device's database: Caja 02, code
		// 1, Estado P, locked to till 02 and user U1.
		sdTicket T = cDBTicketTest.Crear("SALA", "M1");
		assertEquals("02|1|P|02|U1", DatabaseUtils.stringForQuery(MAIN,
				"SELECT Caja || '|' || Codigo || '|' || Estado || '|' || BloqueoCaja || '|' || BloqueoUsuario FROM td_CabecerasTicket", null));

		cDBTicketTest.Linea(T, "CAFE", 2f, null);
		T.UnFreeze();
		cDBTicket.cCommSaveTicketData SD = new cDBTicket.cCommSaveTicketData();
		SD.TRAINING = false;
		SD.TICKET = T;
		cDBTicketTest.Ejecutar(new cDBTicket.cCommSaveTicket(), SD);

		// R[0] is the sync result and R[1] the ticket; ticket 02/1 is read back through the
		// server.
		Object[] R = cDBTicketTest.Recuperar("02", 1, null, null, false);
		assertEquals(syResult.syOK, R[0]);
		T = (sdTicket) R[1];
		assertEquals("Café", T.GetLineasTicket().get(0).getNombre());
		// 2 units × 1.5 = 3.0.
		assertEquals(3f, T.GetCabecera().getImporte(), 0.001);
		String GUARDADO = DatabaseUtils.stringForQuery(MAIN, "SELECT 'td_CabecerasTicket ' || Caja || '/' || Codigo || ' Importe=' || Importe"
				+ " || ' lineas=' || (SELECT COUNT(*) FROM td_LineasTicket) FROM td_CabecerasTicket", null);
		System.out.println("== served: " + GUARDADO);
		assertEquals("td_CabecerasTicket 02/1 Importe=3.0 lineas=1", GUARDADO);

		// a server that is not reached: a port that nothing listens on
		ServerSocket CERRADO = new ServerSocket(0);
		// Binding port 0 and closing at once leaves a port with no listener, so connecting to it
		// fails.
		CERRADO.close();
		gsConfigData.SetConfig("SERVIDOR", "PUERTO", String.valueOf(CERRADO.getLocalPort()));
		assertEquals("IOERROR", com.zenvatix.siodroid.commons.syncro.syAdmin.getJsonServerVersion());
	}

	private static View Boton(Activity A, String texto) {
		java.util.ArrayList<View> V = new java.util.ArrayList<View>();
		A.getWindow().getDecorView().findViewsWithText(V, texto, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text contains texto; each caller expects at least one.
		return V.get(0);
	}

	// Runs what the server's threads post until the status is the one awaited
	private static String Estado(pServidor S, String esperado) throws Exception {
		// Polls up to 100 times every 100 ms, about ten seconds. Each pass idles the main looper
		// so status updates the server threads posted are applied. The loop returns whatever
		// status stands, even if it never matched.
		for (int i = 0; i < 100 && !S.ESTADO.getText().toString().startsWith(esperado); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== status: " + S.ESTADO.getText() + " [" + S.BOTON.getText() + "]");
		return S.ESTADO.getText().toString();
	}

	@Test
	public void anUnlicensedServerStartedFromTheMenuListensThenStopsAtItsLicenceCheck() throws Exception {
		cMain.isDemo = true;  // demo mode chosen before: the menu does not open the licence page first
		Activity M = Robolectric.buildActivity(pMenu.class).setup().get();
		Boton(M, "Servidor").performClick();
		// Under Robolectric the menu's click only records the intent, so the server screen is
		// built from that intent.
		pServidor S = Robolectric.buildActivity(pServidor.class, Shadows.shadowOf(M).getNextStartedActivity()).setup().get();
		Boton(S, "Iniciar").performClick();
		// The service that Iniciar asked for is likewise built from its recorded intent and given
		// one start command by hand.
		ServiceController<ServerService> SC = Robolectric.buildService(ServerService.class, Shadows.shadowOf(S).getNextStartedService()).create().startCommand(0, 1);
		assertEquals("Listening on IP: " + Common.SERVERIP, Estado(S, "Listening"));

		// the first client makes it check its licence
		Socket C = new Socket(Common.SERVERIP, 8080);
		android.content.Intent PARADO = null;
		// Waits up to about ten seconds for the stop request; the one expected is
		// Core.SERVICEINTENT.
		for (int i = 0; i < 100 && PARADO == null; i++, Thread.sleep(100))
			PARADO = Shadows.shadowOf(S.getApplication()).getNextStoppedService();
		assertEquals(Core.SERVICEINTENT, PARADO);
		ShadowLooper.idleMainLooper();
		// Destroying the service after the stop request lets the screen show it stopped and the
		// button read Iniciar again.
		SC.destroy();
		assertEquals("Servidor detenido", Estado(S, "Servidor detenido"));
		assertEquals("Iniciar", S.BOTON.getText().toString());
		C.close();
	}
}
