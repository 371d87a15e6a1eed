/*
 * Exercises the ticket store through the cDBTicket asynchronous tasks: creating, filling and
 * saving a ticket, fetching it by number or by table with or without a lock, unlocking and
 * deleting it, lock refusals between terminals and users, fiscal and amendment numbering,
 * vouchers, and line pricing from tariffs. Before each test, catalogo seeds taxes, tariffs,
 * articles, payment media and users, then opens a session as register 01 with user U1. Ejecutar
 * waits for each task and then drains the main looper, so the completion listeners, which the
 * helpers use to capture results into arrays, have run by the time a helper returns.
 */
package com.zenvatix.siodroid.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketDescuento;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticket store through the cDBTicket tasks, run as a screen runs them; each step prints the
 * stored header.
 */
@RunWith(RobolectricTestRunner.class)
public class cDBTicketTest {

	/**
	 * The main connection's database, used both to seed the catalogue and to read rows back
	 * directly.
	 */
	private SQLiteDatabase MAIN;

	@Before
	public void catalogo() {
		MAIN = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		// Tax G is 21% and tax R is 10%; tariff 1 includes taxes and tariff 2 does not.
		MAIN.execSQL("INSERT INTO tm_Impuestos (Codigo, Porcentaje) VALUES ('G', 21), ('R', 10)");
		MAIN.execSQL("INSERT INTO tm_Tarifas (Codigo, IVAIncluido) VALUES ('1', 'S'), ('2', 'N')");
		// MEDIA belongs to AGUA with unit value 0.5 and has no tariff price of its own; CAFE is
		// the only article priced in tariff 2.
		MAIN.execSQL("INSERT INTO tm_Articulos (Codigo, Nombre, IVA, IVA2, Tipo, UnidadValor, PerteneceA) VALUES "
				+ "('CAFE', 'Café', 'R', 'G', '1', 1, NULL), ('AGUA', 'Agua', 'R', 'G', '1', 1, NULL), ('MEDIA', 'Media agua', 'R', 'G', '1', 0.5, 'AGUA')");
		MAIN.execSQL("INSERT INTO tm_TarifasArticulos (Tarifa, Articulo, Precio) VALUES ('1', 'CAFE', 1.5), ('1', 'AGUA', 2.2), ('2', 'CAFE', 1)");
		MAIN.execSQL("INSERT INTO tm_MediosPago (Codigo, Nombre, Tipo) VALUES ('EF', 'Efectivo', 'C'), ('VA', 'Vale', 'V')");
		MAIN.execSQL("INSERT INTO tm_Usuarios (Codigo, Nombre, Training) VALUES ('U1', 'Ana', 'N'), ('U2', 'Luis', NULL)");
		Sesion("01", "U1");
	}

	// the settings the app reads at start
	private static void Sesion(String caja, String usuario) {
		gsConfigData.SetConfig("CAJA", "CAJA", caja);
		gsConfigData.SetConfig("CAJA", "USUARIO", usuario);
		gsConfigData.SetConfig("CAJA", "TARIFA", "1");
		// The user is loaded after the three settings, so cMain follows them; a later Sesion call
		// switches register or user for the lock test.
		cMain.LoadUsuario();
	}

	/**
	 * Blocks on get until the background work ends, and get rethrows a failure wrapped in an
	 * ExecutionException. The idle afterwards runs onPostExecute and anything else posted to the
	 * main looper, so a task's listeners have run when this returns.
	 */
	@SafeVarargs
	public static <P> void Ejecutar(AsyncTask<P, ?, ?> tarea, P... datos) throws Exception {
		tarea.execute(datos);
		tarea.get();
		ShadowLooper.idleMainLooper();
	}

	private void Mostrar(String paso) {
		// One row per stored header, with its line count taken from a correlated subquery.
		Cursor C = MAIN.rawQuery("SELECT Caja, Codigo, Estado, Zona, Puesto, Importe, BloqueoCaja, BloqueoUsuario, "
				+ "(SELECT COUNT(*) FROM td_LineasTicket L WHERE L.Caja = T.Caja AND L.Codigo = T.Codigo) FROM td_CabecerasTicket T", null);
		System.out.println("== " + paso);
		while (C.moveToNext())
			System.out.println("  td_CabecerasTicket Caja=" + C.getString(0) + " Codigo=" + C.getInt(1) + " Estado=" + C.getString(2)
					+ " Zona=" + C.getString(3) + " Puesto=" + C.getString(4) + " Importe=" + C.getString(5)
					+ " Bloqueo=" + C.getString(6) + "/" + C.getString(7) + " lineas=" + C.getInt(8));
		C.close();
	}

	public static sdTicket Crear(String zona, String puesto) throws Exception {
		final sdTicket[] NUEVO = new sdTicket[1];
		cDBTicket.cCommCreateTicket CT = new cDBTicket.cCommCreateTicket();
		// The listener also asserts syOK, so a failed creation fails the test.
		CT.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {
			public void onNewTicketCreated(syResult result, sdTicket ticket) {
				assertEquals(syResult.syOK, result);
				NUEVO[0] = ticket;
			}
		});
		cDBTicket.cCommCreateTicketData D = new cDBTicket.cCommCreateTicketData();
		D.TRAINING = cMain.TRAINING;
		// The register comes from the CAJA setting, so Crear creates the ticket on whichever
		// register the last Sesion chose.
		D.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		D.ZONA = zona;
		D.PUESTO = puesto;
		D.COMENSALES = 2;
		Ejecutar(CT, D);
		return NUEVO[0];
	}

	public static sdTicketLinea Linea(sdTicket T, String articulo, float unidades, Float precio) {
		sdTicketLinea TL = new sdTicketLinea();
		TL.setCodigoArticulo(articulo);
		TL.setUnidades(unidades);
		// FillLinea prices the line from the current tariff against the ticket's header, with
		// precio, when not null, as the price; the line is appended afterwards, so lines keep the
		// order of the calls.
		cDBTicket.FillLinea(TL, cMain.TARIFAACTUAL, null, null, precio, T.GetCabecera());
		T.GetLineasTicket().add(TL);
		return TL;
	}

	// result and ticket of a fetch by number, or by table when caja is null
	public static Object[] Recuperar(String caja, Integer codigo, String zona, String puesto, boolean bloquear) throws Exception {
		final Object[] R = new Object[2];
		cDBTicket.OncCommCompleted L = new cDBTicket.OncCommCompleted() {
			public void onCompleted(syResult result, sdTicket TICKET) {
				R[0] = result;
				R[1] = TICKET;
			}
		};
		// ReadOnly is the opposite of bloquear: only a fetch that is not read-only locks the
		// ticket.
		if (caja != null) {
			cDBTicket.cCommGetTicket G = new cDBTicket.cCommGetTicket();
			G.SetOncCommCompleted(L);
			cDBTicket.cCommGetTicketData D = new cDBTicket.cCommGetTicketData();
			D.TRAINING = cMain.TRAINING;
			D.CAJA = caja;
			D.CODIGO = codigo;
			D.ReadOnly = !bloquear;
			Ejecutar(G, D);
		} else {
			cDBTicket.cCommGetTicketByPuesto G = new cDBTicket.cCommGetTicketByPuesto();
			G.SetOncCommCompleted(L);
			cDBTicket.cCommGetTicketByPuestoData D = new cDBTicket.cCommGetTicketByPuestoData();
			D.TRAINING = cMain.TRAINING;
			D.ZONA = zona;
			D.PUESTO = puesto;
			D.ReadOnly = !bloquear;
			Ejecutar(G, D);
		}
		return R;
	}

	@Test
	public void aTicketIsCreatedFilledSavedRecalledLockedUnlockedAndDeleted() throws Exception {
		sdTicket T = Crear("SALA", "M3");
		Mostrar("created");
		sdTicketCabecera CAB = T.GetCabecera();
		assertEquals("01", CAB.getCaja());
		// The first ticket of register 01 gets number 1.
		assertEquals(Integer.valueOf(1), CAB.getNumticket());
		assertEquals("Ana", CAB.getUsuarioCreacion_Nombre());

		Linea(T, "CAFE", 2, null);
		Linea(T, "AGUA", 1, null);
		sdTicketDescuento DTO = new sdTicketDescuento();
		DTO.setDescuento_Nombre("Cliente");
		DTO.setPorcentaje(10f);
		T.GetDtosTicket().add(DTO);
		sdTicketPago P = T.AddLineaPago();
		P.setMedioPago("EF");
		P.setEstado("A");
		P.setTotalRecibido(10f);
		P.setImporte(4.68f);
		T.UnFreeze();
		// 2 cafés × 1.5 + 1 agua × 2.2 = 5.2, less the 10% discount, gives 4.68; with tax R's 10%
		// inside the price, the taxes come to 4.68 − 4.68 / 1.1 ≈ 0.43.
		assertEquals(4.68f, CAB.getImporte(), 0.001);
		assertEquals(0.43f, CAB.getImpuestos(), 0.001);

		cDBTicket.cCommSaveTicketData SD = new cDBTicket.cCommSaveTicketData();
		SD.TRAINING = cMain.TRAINING;
		SD.TICKET = T;
		Ejecutar(new cDBTicket.cCommSaveTicket(), SD);
		Mostrar("saved");

		// Read back without a lock, the header, lines, discount and payment must match what was
		// saved.
		Object[] R = Recuperar("01", 1, null, null, false);
		assertEquals(syResult.syOK, R[0]);
		sdTicket L = (sdTicket) R[1];
		assertArrayEquals(Cabecera(CAB), Cabecera(L.GetCabecera()));
		assertEquals("Ana", L.GetCabecera().getUsuarioCreacion_Nombre());
		assertEquals(2, L.GetLineasTicket().size());
		for (int i = 0; i < 2; i++) {
			sdTicketLinea A = T.GetLineasTicket().get(i), B = L.GetLineasTicket().get(i);
			assertArrayEquals(new Object[]{A.getLinea(), A.getCodigoArticulo(), A.getNombre(), A.getUnidades(), A.getImporteArticulo(), A.getImporteTotal()},
					new Object[]{B.getLinea(), B.getCodigoArticulo(), B.getNombre(), B.getUnidades(), B.getImporteArticulo(), B.getImporteTotal()});
		}
		assertEquals("Cliente", L.GetDtosTicket().get(0).getDescuento_Nombre());
		assertEquals(Float.valueOf(10f), L.GetPagosTicket().get(0).getTotalRecibido());
		// The change is 10 received − 4.68 due = 5.32.
		assertEquals(5.32f, cDBTicket.CalcularCambio(L), 0.001);

		// Fetching by table SALA/M3 with a lock finds the same ticket and stores register 01 in
		// BloqueoCaja.
		R = Recuperar(null, null, "SALA", "M3", true);
		assertEquals(Integer.valueOf(1), ((sdTicket) R[1]).GetCabecera().getNumticket());
		Mostrar("recalled by table and locked");
		assertEquals("01", DatabaseUtilsString("SELECT BloqueoCaja FROM td_CabecerasTicket"));

		cDBTicket.cCommUnlockTicketData UD = new cDBTicket.cCommUnlockTicketData();
		UD.TRAINING = cMain.TRAINING;
		UD.CAJA = "01";
		UD.CODIGO = 1;
		Ejecutar(new cDBTicket.cCommUnlockTicket(), UD);
		Mostrar("unlocked");
		assertNull(DatabaseUtilsString("SELECT BloqueoCaja FROM td_CabecerasTicket"));

		cDBTicket.cCommDeleteTicketData DD = new cDBTicket.cCommDeleteTicketData();
		DD.TRAINING = cMain.TRAINING;
		DD.CAJA = "01";
		DD.CODIGO = 1;
		DD.USUARIO = cMain.USUARIO;
		Ejecutar(new cDBTicket.cCommDeleteTicket(), DD);
		Mostrar("deleted");
		// Once the ticket is deleted, a fetch fails with syERROR and no ticket, and the NOT_EXISTS
		// text is shown as a toast.
		R = Recuperar("01", 1, null, null, false);
		assertArrayEquals(new Object[]{syResult.syERROR, null}, R);
		assertEquals(cMain.context.getString(com.zenvatix.siodroid.R.string.NOT_EXISTS), ShadowToast.getTextOfLatestToast());
	}

	private static Object[] Cabecera(sdTicketCabecera C) {
		// The header fields compared between the saved and the fetched ticket; the creator's name
		// is checked separately.
		return new Object[]{C.getCaja(), C.getNumticket(), C.getEstado(), C.getUsuarioCreacion(),
				C.getTarifa(), C.getZona(), C.getPuesto(), C.getComensales(), C.getImporte(), C.getBaseImponible(), C.getImpuestos()};
	}

	private String DatabaseUtilsString(String sql) {
		return android.database.DatabaseUtils.stringForQuery(MAIN, sql, null);
	}

	// Locks by terminal, and by user when the BLOQUEO setting is "S"
	@Test
	public void aTicketLockedByOneTerminalIsRefusedToAnother() throws Exception {
		sdTicket T = Crear("SALA", "M1");
		// The locked fetch from register 01 locks the ticket to that register.
		assertEquals(syResult.syOK, Recuperar("01", 1, null, null, true)[0]);

		Sesion("02", "U1");
		// Register 02, with the same user, is refused with TERM_LOCK, and saving the ticket from
		// there fails too.
		assertArrayEquals(new Object[]{syResult.syERROR, null}, Recuperar("01", 1, null, null, true));
		assertEquals(cMain.context.getString(com.zenvatix.siodroid.R.string.TERM_LOCK), ShadowToast.getTextOfLatestToast());
		cDBTicket.cCommSaveTicketData SD = new cDBTicket.cCommSaveTicketData();
		SD.TRAINING = false;
		SD.TICKET = T;
		final syResult[] GUARDADO = new syResult[1];
		cDBTicket.cCommSaveTicket S = new cDBTicket.cCommSaveTicket();
		S.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			public void onCompleted(syResult result, sdTicket TICKET) { GUARDADO[0] = result; }
		});
		Ejecutar(S, SD);
		assertEquals(syResult.syERROR, GUARDADO[0]);

		Sesion("01", "U1");
		// Back on register 01 the save goes through. With BLOQUEO set to S, register 02 under user
		// U2 is then refused with USR_LOCK rather than TERM_LOCK.
		Ejecutar(new cDBTicket.cCommSaveTicket(), SD);
		gsConfigData.SetConfig("CLNT", "BLOQUEO", "S");
		Sesion("02", "U2");
		assertArrayEquals(new Object[]{syResult.syERROR, null}, Recuperar("01", 1, null, null, true));
		assertEquals(cMain.context.getString(com.zenvatix.siodroid.R.string.USR_LOCK), ShadowToast.getTextOfLatestToast());
	}

	private static Integer Numero(boolean training, String caja, boolean rectificativa, boolean prefetch) throws Exception {
		final Integer[] N = new Integer[1];
		cDBTicket.cCommGetNextFiscalData D = new cDBTicket.cCommGetNextFiscalData();
		D.TRAINING = training;
		D.CAJA = caja;
		D.ISAMMEND = rectificativa;
		// A prefetch takes the data that carries ISAMMEND, so it serves both series; the amendment
		// task takes its own data type, which has no such flag.
		if (prefetch) {
			cDBTicket.cCommPrefetchNextFiscal T = new cDBTicket.cCommPrefetchNextFiscal();
			T.setOnNextFiscalListener(new cDBTicket.cCommPrefetchNextFiscal.OnNextFiscalListener() {
				public void onNextFiscalReceived(Boolean correct, Integer valor) { N[0] = valor; }
			});
			Ejecutar(T, D);
		} else if (rectificativa) {
			cDBTicket.cCommGetNextAmmend T = new cDBTicket.cCommGetNextAmmend();
			T.setOnNextAmmendListener(new cDBTicket.cCommGetNextAmmend.OnNextAmmendListener() {
				public void onNextAmmendReceived(Boolean correct, Integer valor) { N[0] = valor; }
			});
			cDBTicket.cCommGetNextAmmendData DA = new cDBTicket.cCommGetNextAmmendData();
			DA.TRAINING = training;
			DA.CAJA = caja;
			Ejecutar(T, DA);
		} else {
			cDBTicket.cCommGetNextFiscal T = new cDBTicket.cCommGetNextFiscal();
			T.setOnNextFiscalListener(new cDBTicket.cCommGetNextFiscal.OnNextFiscalListener() {
				public void onNextFiscalReceived(Boolean correct, Integer valor) { N[0] = valor; }
			});
			Ejecutar(T, D);
		}
		return N[0];
	}

	@Test
	public void fiscalAndAmendmentNumbersFollowEachOtherPerRegisterAndTraining() throws Exception {
		// A prefetch shows the next number without taking it: prefetch 1, take 1, prefetch 2, take
		// 2.
		assertEquals(Integer.valueOf(1), Numero(false, "01", false, true));
		assertEquals(Integer.valueOf(1), Numero(false, "01", false, false));
		assertEquals(Integer.valueOf(2), Numero(false, "01", false, true));
		assertEquals(Integer.valueOf(2), Numero(false, "01", false, false));
		// Amendments are numbered apart from fiscal numbers, and a prefetch with ISAMMEND set
		// shows the next amendment, 3.
		assertEquals(Integer.valueOf(1), Numero(false, "01", true, false));
		assertEquals(Integer.valueOf(2), Numero(false, "01", true, false));
		assertEquals(Integer.valueOf(3), Numero(false, "01", true, true));
		// Register 02 and training each start their own series at 1, and register 01's fiscal
		// series then resumes at 3.
		assertEquals(Integer.valueOf(1), Numero(false, "02", false, false));
		assertEquals(Integer.valueOf(1), Numero(true, "01", false, false));
		assertEquals(Integer.valueOf(3), Numero(false, "01", false, false));
	}

	private static Object[] Vale(Integer codigo) throws Exception {
		final Object[] R = new Object[2];
		cDBTicket.cCommGetVale G = new cDBTicket.cCommGetVale();
		G.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
			public void onCompleted(syResult result, sdTicketPago PAGO) {
				R[0] = result;
				R[1] = PAGO;
			}
		});
		cDBTicket.cCommGetValeData D = new cDBTicket.cCommGetValeData();
		D.TRAINING = false;
		D.CAJA = "01";
		// Looks up voucher number codigo of register 01 with TIPO 3, returning the result and the
		// payment it finds.
		D.CODIGO = codigo;
		D.TIPO = 3;
		Ejecutar(G, D);
		return R;
	}

	private static syResult Usar(Integer codigo) throws Exception {
		final syResult[] R = new syResult[1];
		cDBTicket.cCommSetValeUsado U = new cDBTicket.cCommSetValeUsado();
		U.SetOncCommSetValeUsadoCompleted(new cDBTicket.OncCommSetValeUsadoCompleted() {
			public void onCompleted(syResult result) { R[0] = result; }
		});
		cDBTicket.cCommSetValeUsadoData D = new cDBTicket.cCommSetValeUsadoData();
		D.TRAINING = false;
		D.CAJA = "01";
		D.CODIGO = codigo;
		D.TIPO = 3;
		Ejecutar(U, D);
		return R[0];
	}

	@Test
	public void aVoucherIssuedIsFoundAndOnceUsedRefused() throws Exception {
		// A ticket with no table; its payment line, with a received amount of −7.5, is issued as a
		// voucher.
		sdTicket T = Crear(null, null);
		sdTicketPago V = T.AddLineaPago();
		V.setVale("3");
		V.setTotalRecibido(-7.5f);
		cDBTicket.cCommValeTicketData D = new cDBTicket.cCommValeTicketData();
		D.TRAINING = false;
		D.TICKET = T;
		D.PAGO = V;
		Ejecutar(new cDBTicket.cCommValeTicket(), D);

		Object[] R = Vale(1);
		assertEquals(syResult.syOK, R[0]);
		sdTicketPago P = (sdTicketPago) R[1];
		// The voucher comes back as a positive 7.5 on medium VA, and its code joins 3, the
		// register 01 and the number 1 into "3011".
		assertEquals(Float.valueOf(7.5f), P.getTotalRecibido());
		assertEquals("VA", P.getMedioPago());
		assertArrayEquals(new String[]{"3", "01", "1"}, new String[]{P.getVale().substring(0, 1), P.getVale().substring(1, 3), P.getVale().substring(3)});
		// Number 2 was never issued.
		assertArrayEquals(new Object[]{syResult.syERROR, null}, Vale(2));

		// The first use succeeds; afterwards the voucher is no longer found, and a second use
		// fails.
		assertEquals(syResult.syOK, Usar(1));
		assertArrayEquals(new Object[]{syResult.syERROR, null}, Vale(1));
		assertEquals(syResult.syERROR, Usar(1));
	}

	// Tariff prices as given when the tariff includes taxes, else with the article's tax; an
	// article that belongs to another costs its share of that one's price
	@Test
	public void fillLineaPricesFromTheTariffWithTaxesAndUnits() throws Exception {
		sdTicket T = new sdTicket();
		// Tariff 1 includes taxes, so CAFE costs its tariff price of 1.5. MEDIA, with no price of
		// its own, takes its 0.5 share of AGUA's 2.2, which is 1.1, and a given price of 3 is kept
		// as it is.
		assertEquals(1.5f, Linea(T, "CAFE", 1, null).getImporteArticulo(), 0.001);
		assertEquals(1.1f, Linea(T, "MEDIA", 1, null).getImporteArticulo(), 0.001);
		assertEquals("Media agua", T.GetLineasTicket().get(1).getNombre());
		assertEquals(3f, Linea(T, "CAFE", 1, 3f).getImporteArticulo(), 0.001);
		// Tariff 2 excludes taxes, so tax type 2 adds CAFE's second tax, G at 21%: 1 × 1.21 =
		// 1.21, and the given price becomes 3 × 1.21 = 3.63.
		T.GetCabecera().setTipoImpuesto(2);
		cMain.TARIFAACTUAL = "2";
		assertEquals(1.21f, Linea(T, "CAFE", 1, null).getImporteArticulo(), 0.001);
		assertEquals(3.63f, Linea(T, "CAFE", 1, 3f).getImporteArticulo(), 0.001);
		cPersistArticulos.cArticulo A = new cPersistArticulos.cArticulo();
		A.nombre = "Café solo";
		A.tipo = "1";
		T.GetCabecera().setTipoImpuesto(1);
		sdTicketLinea TL = new sdTicketLinea();
		TL.setCodigoArticulo("CAFE");
		// The article passed in supplies the name, and tax type 1 applies the first tax, R at 10%,
		// to tariff 2's price: 1 × 1.1 = 1.1.
		cDBTicket.FillLinea(TL, "2", null, A, null, T.GetCabecera());
		assertEquals("Café solo", TL.getNombre());
		assertEquals(1.1f, TL.getImporteArticulo(), 0.001);
	}
}
