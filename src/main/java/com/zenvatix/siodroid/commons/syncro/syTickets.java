package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.sdRegistro;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketDescuento;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;

/**
 * The ticket store, called from the cDBTicket tasks (worker threads). With cCore.ConnectionKind
 * local the tickets live in this device's sales database, "training" or "main" as the first
 * argument says. A ticket is locked by the terminal (setting CAJA / CAJA) and the user that
 * opened it; numbers are counted per register in td_Contadores; vouchers are kept in td_Vales.
 *
 * Remote modes (siodroid, sioges): each call starts with remoto() and then runs on the ticket
 * server (syRemoto, server.ClientThread), which answers as this store does; IOERROR when the
 * server is not reached.
 */
public class syTickets {

	public static enum syResult { syOK, syERROR, syIOERROR, syLOCKJOURNEY }

	private static final String ERROR = "\"ERROR\"\n";

	private static boolean remoto() {
		return syRemoto.remoto();
	}

	private static SQLiteDatabase BD(Boolean training) {
		return gsGenericDataConnections.DataConnectionFindByName(Boolean.TRUE.equals(training) ? "training" : "main").GetDatabase();
	}

	private static String Terminal() {
		return syRemoto.CLIENTE.get() != null ? syRemoto.CLIENTE.get() : gsConfigData.GetConfig("CAJA", "CAJA");
	}

	// region tickets

	public static Object getTicket(Boolean training, String caja, Integer codigo) {
		if (remoto()) return syRemoto.Llamar("getTicket", training, caja, codigo);
		try {
			sdTicket T = Leer(BD(training), caja, codigo);
			return T == null ? "NOTEXIST" : T;
		} catch (SQLException e) {
			return "IOERROR";
		}
	}

	public static Object getTicketAndLock(Boolean training, String caja, Integer codigo, String cajaTerminal, String onlyOwner, String usuario) {
		if (remoto()) return syRemoto.Llamar("getTicketAndLock", training, caja, codigo, cajaTerminal, onlyOwner, usuario);
		synchronized (syTickets.class) {
			try {
				return Bloquear(BD(training), Leer(BD(training), caja, codigo), cajaTerminal, onlyOwner, usuario);
			} catch (SQLException e) {
				return "IOERROR";
			}
		}
	}

	public static Object getTicketByPuesto(Boolean training, String zona, String puesto) {
		if (remoto()) return syRemoto.Llamar("getTicketByPuesto", training, zona, puesto);
		try {
			sdTicket T = LeerPorPuesto(BD(training), zona, puesto);
			return T == null ? "NOTEXIST" : T;
		} catch (SQLException e) {
			return "IOERROR";
		}
	}

	public static Object getTicketByPuestoAndLock(Boolean training, String zona, String puesto, String cajaTerminal, String onlyOwner, String usuario) {
		if (remoto()) return syRemoto.Llamar("getTicketByPuestoAndLock", training, zona, puesto, cajaTerminal, onlyOwner, usuario);
		synchronized (syTickets.class) {
			try {
				return Bloquear(BD(training), LeerPorPuesto(BD(training), zona, puesto), cajaTerminal, onlyOwner, usuario);
			} catch (SQLException e) {
				return "IOERROR";
			}
		}
	}

	// Open (pending) tickets at the table
	public static int getTicketTableListByZonaPuesto(Boolean training, String zona, String puesto) {
		if (remoto()) {
			Object R = syRemoto.Llamar("getTicketTableListByZonaPuesto", training, zona, puesto);
			return R instanceof Number ? ((Number) R).intValue() : 0;
		}
		return (int) DatabaseUtils.longForQuery(BD(training),
				"SELECT COUNT(*) FROM td_CabecerasTicket WHERE Zona = ? AND Puesto = ? AND Estado = 'P'",
				new String[]{String.valueOf(zona), String.valueOf(puesto)});
	}

	public static syResult saveTicket(Boolean training, sdTicket ticket) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("saveTicket", training, ticket));
		return Guardar(training, ticket, null);
	}

	public static syResult saveTicketAndUnlock(Boolean training, sdTicket ticket) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("saveTicketAndUnlock", training, ticket));
		return Guardar(training, ticket, "");
	}

	// The print is the ticket server's; on this device the caller prints through cPrintParser.
	public static syResult saveTicketAndUnlockAndPrint(Boolean training, sdTicket ticket) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("saveTicketAndUnlockAndPrint", training, ticket));
		return Guardar(training, ticket, "");
	}

	public static syResult saveTicketAndLock(Boolean training, sdTicket ticket, String usuario) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("saveTicketAndLock", training, ticket, usuario));
		return Guardar(training, ticket, usuario == null ? "" : usuario);
	}

	public static syResult lockTicket(Boolean training, String caja, Integer numticket, String usuario) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("lockTicket", training, caja, numticket, usuario));
		synchronized (syTickets.class) {
			try {
				Object R = Bloquear(BD(training), Leer(BD(training), caja, numticket), Terminal(), null, usuario);
				return R instanceof sdTicket ? syResult.syOK : syResult.syERROR;
			} catch (SQLException e) {
				return syResult.syIOERROR;
			}
		}
	}

	// Frees the ticket unless another terminal holds it.
	public static syResult unlockTicket(Boolean training, String caja, Integer codigo) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("unlockTicket", training, caja, codigo));
		synchronized (syTickets.class) {
			try {
				ContentValues CV = new ContentValues();
				CV.putNull("BloqueoCaja");
				CV.putNull("BloqueoUsuario");
				return BD(training).update("td_CabecerasTicket", CV,
						"Caja = ? AND Codigo = ? AND Estado <> 'D' AND (IFNULL(BloqueoCaja, '') = '' OR BloqueoCaja = ?)",
						new String[]{String.valueOf(caja), String.valueOf(codigo), String.valueOf(Terminal())}) > 0 ? syResult.syOK : syResult.syERROR;
			} catch (SQLException e) {
				return syResult.syIOERROR;
			}
		}
	}

	/**
	 * Marks the ticket deleted (Estado D: it is not found any more) and frees it. NOTEXIST,
	 * TERMBLOCK (another terminal holds it), USRBLOCK (onlyOwner "S" and another user created it).
	 */
	public static Object deleteTicket(Boolean training, String caja, Integer codigo, String usuario, String onlyOwner) {
		if (remoto()) {
			Object R = syRemoto.Llamar("deleteTicket", training, caja, codigo, usuario, onlyOwner);
			return "syOK".equals(R) ? syResult.syOK : R;
		}
		synchronized (syTickets.class) {
			try {
				SQLiteDatabase DB = BD(training);
				Object R = Permiso(Leer(DB, caja, codigo), Terminal(), onlyOwner, usuario);
				if (R instanceof String)
					return R;
				ContentValues CV = new ContentValues();
				CV.put("Estado", "D");
				CV.putNull("BloqueoCaja");
				CV.putNull("BloqueoUsuario");
				DB.update("td_CabecerasTicket", CV, "Caja = ? AND Codigo = ?", new String[]{String.valueOf(caja), String.valueOf(codigo)});
				return syResult.syOK;
			} catch (SQLException e) {
				return "IOERROR";
			}
		}
	}

	// The ticket server prints these; on this device printing goes through cPrintParser.
	public static syResult proformaTicket(Boolean training, String caja, Integer codigo) {
		return remoto() ? syRemoto.Resultado(syRemoto.Llamar("proformaTicket", training, caja, codigo)) : syResult.syERROR;
	}

	public static syResult printTicket(Boolean training, String caja, Integer codigo) {
		return remoto() ? syRemoto.Resultado(syRemoto.Llamar("printTicket", training, caja, codigo)) : syResult.syERROR;
	}

	public static syResult printTicketRegalo(Boolean training, String caja, Integer codigo) {
		return remoto() ? syRemoto.Resultado(syRemoto.Llamar("printTicketRegalo", training, caja, codigo)) : syResult.syERROR;
	}

	// The day is open on this device while the app runs; a server may have closed it.
	public static Object getJourneyIsOpen() {
		return remoto() ? syRemoto.Llamar("getJourneyIsOpen") : "YES";
	}

	// endregion

	// region numbers: "\"N\"\n", or "\"ERROR\"\n"

	public static String nextTicket(Boolean training, String caja) {
		return remoto() ? Numero(syRemoto.Llamar("nextTicket", training, caja)) : Contador(training, caja, "T", true);
	}

	public static String prefetchNextFiscal(Boolean training, String caja) {
		return remoto() ? Numero(syRemoto.Llamar("prefetchNextFiscal", training, caja)) : Contador(training, caja, "F", false);
	}

	public static String nextFiscal(Boolean training, String caja) {
		return remoto() ? Numero(syRemoto.Llamar("nextFiscal", training, caja)) : Contador(training, caja, "F", true);
	}

	public static String prefetchNextAmmend(Boolean training, String caja) {
		return remoto() ? Numero(syRemoto.Llamar("prefetchNextAmmend", training, caja)) : Contador(training, caja, "R", false);
	}

	public static String nextAmmend(Boolean training, String caja) {
		return remoto() ? Numero(syRemoto.Llamar("nextAmmend", training, caja)) : Contador(training, caja, "R", true);
	}

	// The server's answer when it is a number, else ERROR
	private static String Numero(Object R) {
		return R instanceof String && ((String) R).startsWith("\"") && !ERROR.equals(R) ? (String) R : ERROR;
	}

	// The register's next number of the kind (T ticket, F fiscal, R amendment); taken only when
	// consumir, else just looked at.
	private static synchronized String Contador(Boolean training, String caja, String tipo, boolean consumir) {
		if (remoto() || caja == null) return ERROR;
		try {
			SQLiteDatabase DB = BD(training);
			int SIGUIENTE = (int) DatabaseUtils.longForQuery(DB,
					"SELECT IFNULL(MAX(Valor), 0) + 1 FROM td_Contadores WHERE Caja = ? AND Tipo = ?", new String[]{caja, tipo});
			if (consumir)
				DB.execSQL("INSERT OR REPLACE INTO td_Contadores (Caja, Tipo, Valor) VALUES (?, ?, ?)", new Object[]{caja, tipo, SIGUIENTE});
			return "\"" + SIGUIENTE + "\"\n";
		} catch (SQLException e) {
			return ERROR;
		}
	}

	// endregion

	// region vouchers: type, register and number of the ticket that issued it

	/**
	 * Issues the voucher that the payment vale of the ticket gives: its type is the first digit
	 * of the payment's Vale code (1 when it has none), its amount the payment's.
	 */
	public static syResult valeTicket(Boolean training, sdTicket ticket, sdTicketPago vale) {
		if (remoto()) return syRemoto.Resultado(syRemoto.Llamar("valeTicket", training, ticket, vale));
		synchronized (syTickets.class) {
			try {
				ContentValues CV = new ContentValues();
				CV.put("Tipo", pBasics.isNotNullAndEmpty(vale.getVale()) ? Integer.valueOf(vale.getVale().substring(0, 1)) : 1);
				CV.put("Caja", ticket.GetCabecera().getCaja());
				CV.put("Codigo", ticket.GetCabecera().getNumticket());
				CV.put("Importe", Math.abs(vale.getTotalRecibido()));
				CV.put("FechaCreacion", pBasics.getFieldFromDate(new java.util.Date()));
				CV.put("Usado", "N");
				BD(training).insertOrThrow("td_Vales", null, CV);
				return syResult.syOK;
			} catch (SQLException e) {
				return syResult.syERROR;
			}
		}
	}

	/**
	 * An unused voucher as a payment of its amount with the first voucher medium (type V);
	 * NOTEXIST, or USED once it was used.
	 */
	public static Object getVale(Boolean training, String caja, Integer codigo, Integer tipo) {
		if (remoto()) return syRemoto.Llamar("getVale", training, caja, codigo, tipo);
		try {
			SQLiteDatabase DB = BD(training);
			Cursor C = DB.rawQuery("SELECT Importe, Usado FROM td_Vales WHERE Tipo = ? AND Caja = ? AND Codigo = ?",
					new String[]{String.valueOf(tipo), String.valueOf(caja), String.valueOf(codigo)});
			try {
				if (!C.moveToFirst())
					return "NOTEXIST";
				if ("S".equals(C.getString(1)))
					return "USED";
				sdTicketPago P = new sdTicketPago();
				P.setEstado("");
				P.setVale(tipo + caja + codigo);
				P.setTotalRecibido(C.getFloat(0));
				P.setImporte(C.getFloat(0));
				P.setMedioPago(DatabaseUtils.stringForQuery(DB, "SELECT IFNULL(MIN(Codigo), '') FROM tm_MediosPago WHERE Tipo = 'V'", null));
				return P;
			} finally {
				C.close();
			}
		} catch (SQLException e) {
			return "IOERROR";
		}
	}

	public static Object setValeUsado(Boolean training, String caja, Integer codigo, Integer tipo) {
		if (remoto()) return syRemoto.Llamar("setValeUsado", training, caja, codigo, tipo);
		synchronized (syTickets.class) {
			try {
				SQLiteDatabase DB = BD(training);
				String[] K = {String.valueOf(tipo), String.valueOf(caja), String.valueOf(codigo)};
				ContentValues CV = new ContentValues();
				CV.put("Usado", "S");
				if (DB.update("td_Vales", CV, "Tipo = ? AND Caja = ? AND Codigo = ? AND Usado <> 'S'", K) > 0)
					return "OK";
				return DatabaseUtils.queryNumEntries(DB, "td_Vales", "Tipo = ? AND Caja = ? AND Codigo = ?", K) > 0 ? "USED" : "NOTEXIST";
			} catch (SQLException e) {
				return "IOERROR";
			}
		}
	}

	// endregion

	// region store

	// The stored ticket, with its lines, discounts and payments; null when there is none or it
	// was deleted.
	private static sdTicket Leer(SQLiteDatabase DB, String caja, Integer codigo) {
		String[] K = {String.valueOf(caja), String.valueOf(codigo)};
		sdTicket T = new sdTicket();
		Cursor C = DB.rawQuery("SELECT * FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ? AND IFNULL(Estado, '') <> 'D'", K);
		boolean EXISTE = C.moveToFirst();
		if (EXISTE)
			DatabaseUtils.cursorRowToContentValues(C, T.GetCabecera().VALORES);
		C.close();
		if (!EXISTE)
			return null;
		Filas(DB, "SELECT * FROM td_LineasTicket WHERE Caja = ? AND Codigo = ? ORDER BY Linea", K, T.GetLineasTicket(), sdTicketLinea.class);
		Filas(DB, "SELECT * FROM td_DescuentosTicket WHERE Caja = ? AND Codigo = ?", K, T.GetDtosTicket(), sdTicketDescuento.class);
		Filas(DB, "SELECT * FROM td_CobrosTicket WHERE CodigoCaja = ? AND CodigoTicket = ? ORDER BY Linea", K, T.GetPagosTicket(), sdTicketPago.class);
		return T;
	}

	private static <R extends sdRegistro> void Filas(SQLiteDatabase DB, String sql, String[] args, ArrayList<R> lista, Class<R> clase) {
		Cursor C = DB.rawQuery(sql, args);
		try {
			while (C.moveToNext()) {
				R REG = clase.newInstance();
				DatabaseUtils.cursorRowToContentValues(C, REG.VALORES);
				lista.add(REG);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			C.close();
		}
	}

	// The latest pending ticket at the table
	private static sdTicket LeerPorPuesto(SQLiteDatabase DB, String zona, String puesto) {
		Cursor C = DB.rawQuery("SELECT Caja, Codigo FROM td_CabecerasTicket WHERE Zona = ? AND Puesto = ? AND Estado = 'P' ORDER BY FechaCreacion DESC",
				new String[]{String.valueOf(zona), String.valueOf(puesto)});
		try {
			return C.moveToFirst() ? Leer(DB, C.getString(0), C.getInt(1)) : null;
		} finally {
			C.close();
		}
	}

	// The ticket, or why this terminal and user may not take it
	private static Object Permiso(sdTicket T, String cajaTerminal, String onlyOwner, String usuario) {
		if (T == null)
			return "NOTEXIST";
		String BLOQUEO = T.GetCabecera().VALORES.getAsString("BloqueoCaja");
		if (pBasics.isNotNullAndEmpty(BLOQUEO) && !BLOQUEO.equals(cajaTerminal))
			return "TERMBLOCK";
		if ("S".equals(onlyOwner) && !pBasics.isEquals(T.GetCabecera().getUsuarioCreacion(), usuario))
			return "USRBLOCK";
		return T;
	}

	private static Object Bloquear(SQLiteDatabase DB, sdTicket T, String cajaTerminal, String onlyOwner, String usuario) {
		Object R = Permiso(T, cajaTerminal, onlyOwner, usuario);
		if (R instanceof sdTicket) {
			sdTicketCabecera CAB = T.GetCabecera();
			CAB.VALORES.put("BloqueoCaja", cajaTerminal);
			CAB.VALORES.put("BloqueoUsuario", usuario);
			DB.execSQL("UPDATE td_CabecerasTicket SET BloqueoCaja = ?, BloqueoUsuario = ? WHERE Caja = ? AND Codigo = ?",
					new Object[]{cajaTerminal, usuario, CAB.getCaja(), CAB.getNumticket()});
		}
		return R;
	}

	/**
	 * Writes the whole ticket over its stored copy. usuarioBloqueo null keeps the stored lock, ""
	 * frees the ticket, a user locks it for that user on this terminal. Refused while another
	 * terminal holds it.
	 */
	private static synchronized syResult Guardar(Boolean training, sdTicket ticket, String usuarioBloqueo) {
		SQLiteDatabase DB = BD(training);
		sdTicketCabecera CAB = ticket.GetCabecera();
		String[] K = {String.valueOf(CAB.getCaja()), String.valueOf(CAB.getNumticket())};
		String TERMINAL = Terminal();
		DB.beginTransaction();
		try {
			Cursor C = DB.rawQuery("SELECT BloqueoCaja, BloqueoUsuario FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ?", K);
			boolean EXISTE = C.moveToFirst();
			String BCAJA = EXISTE ? C.getString(0) : null;
			String BUSUARIO = EXISTE ? C.getString(1) : null;
			C.close();
			if (pBasics.isNotNullAndEmpty(BCAJA) && !BCAJA.equals(TERMINAL))
				return syResult.syERROR;
			if (usuarioBloqueo != null) {
				BCAJA = usuarioBloqueo.isEmpty() ? null : TERMINAL;
				BUSUARIO = usuarioBloqueo.isEmpty() ? null : usuarioBloqueo;
			}
			CAB.VALORES.put("BloqueoCaja", BCAJA);
			CAB.VALORES.put("BloqueoUsuario", BUSUARIO);
			for (String TABLA : new String[]{"td_CabecerasTicket", "td_LineasTicket", "td_DescuentosTicket"})
				DB.delete(TABLA, "Caja = ? AND Codigo = ?", K);
			DB.delete("td_CobrosTicket", "CodigoCaja = ? AND CodigoTicket = ?", K);
			DB.insertOrThrow("td_CabecerasTicket", null, CAB.VALORES);
			int N = 0;
			for (sdTicketLinea TL : ticket.GetLineasTicket()) {
				if (TL.getLinea() == null)
					TL.setLinea(++N);
				N = Math.max(N, TL.getLinea());
				TL.VALORES.put("Caja", CAB.getCaja());
				TL.VALORES.put("Codigo", CAB.getNumticket());
				DB.insertOrThrow("td_LineasTicket", null, TL.VALORES);
			}
			for (sdTicketDescuento D : ticket.GetDtosTicket()) {
				D.VALORES.put("Caja", CAB.getCaja());
				D.VALORES.put("Codigo", CAB.getNumticket());
				DB.insertOrThrow("td_DescuentosTicket", null, D.VALORES);
			}
			N = 0;
			for (sdTicketPago P : ticket.GetPagosTicket()) {
				if (P.getLinea() == null)
					P.setLinea(N);
				N = P.getLinea() + 1;
				P.VALORES.put("CodigoCaja", CAB.getCaja());
				P.VALORES.put("CodigoTicket", CAB.getNumticket());
				DB.insertOrThrow("td_CobrosTicket", null, P.VALORES);
			}
			DB.setTransactionSuccessful();
			return syResult.syOK;
		} catch (SQLException e) {
			return syResult.syIOERROR;
		} finally {
			DB.endTransaction();
		}
	}

	// endregion
}
