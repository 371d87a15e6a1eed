package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

/**
 * X and Z reports. The X is made of the paid tickets (Estado 'A') that are in no Z yet (ReportZ
 * null or 0); closing a day writes a Z in td_InformesZ and marks the day's tickets with its code.
 * A day starts at the CLNT/USE_INFORMEZHORA time ("HHmm", midnight when unset). Tickets are read
 * from "training" for training users, else from "main".
 */
public class cZReport {

	public enum ZKIND {
		X, ClosedZ
	}

	public interface OnCloseAllReports {
		void onClosing(String value);

		void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers);

		void onPendingTickets();
	}

	private static final String LIBRES = "CABT.Estado = 'A' and (CABT.ReportZ is null or CABT.ReportZ = 0)";

	private static SQLiteDatabase DB() {
		return gsGenericDataConnections.DataConnectionFindByName(cCore._TrainingUsuario ? "training" : "main").GetDatabase();
	}

	// The tickets of the report as a where clause on CABT (td_CabecerasTicket), its values in ARGS.
	private static String Filtro(ZKIND kind, pDateRange range, double[] informesZ, ArrayList<String> ARGS) {
		if (kind == ZKIND.ClosedZ)
			return "CABT.Estado = 'A' and CABT.ReportZ in " + Codigos(informesZ, ARGS);
		if (range == null || range.AllDates)
			return LIBRES;
		ARGS.add(pBasics.getFieldFromDate(range.FromDate));
		ARGS.add(pBasics.getFieldFromDate(range.ToDate));
		return LIBRES + " and CABT.FechaCobro >= ? and CABT.FechaCobro <= ?";
	}

	// "(?, ...)" for the codes, added to ARGS.
	private static String Codigos(double[] informesZ, ArrayList<String> ARGS) {
		String W = "";
		for (double Z : informesZ) {
			W += (W.isEmpty() ? "" : ",") + "?";
			ARGS.add(String.valueOf((long) Z));
		}
		return "(" + W + ")";
	}

	public static boolean IsDataPresent(ZKIND kind, pDateRange range, int informeZ) {
		ArrayList<String> ARGS = new ArrayList<String>();
		String W = Filtro(kind, range, new double[]{informeZ}, ARGS);
		Cursor C = DB().rawQuery("SELECT count(*) FROM td_CabecerasTicket CABT WHERE " + W, ARGS.toArray(new String[0]));
		try {
			return C.moveToFirst() && C.getInt(0) > 0;
		} finally {
			C.close();
		}
	}

	public static ZData GenerateZ(ZKIND kind, boolean printArticulos, boolean printTramos, pDateRange range, double informeZ) throws Exception {
		return GenerateZ(kind, printArticulos, printTramos, range, new double[]{informeZ});
	}

	/** The report of the X (range, unless AllDates) or of the Z reports informesZ together. */
	public static ZData GenerateZ(ZKIND kind, boolean printArticulos, boolean printTramos, pDateRange range, double[] informesZ) throws Exception {
		ArrayList<String> ARGS = new ArrayList<String>();
		String W = Filtro(kind, range, informesZ, ARGS);
		String[] A = ARGS.toArray(new String[0]);
		SQLiteDatabase DB = DB();
		ZData Z = new ZData();
		Z.IMPRIMIR_ARTICULOS = printArticulos ? "Yes" : "No";
		Z.IMPRIMIR_TRAMOS = printTramos ? "Yes" : "No";
		Z.FechaImpresion = Fecha(new Date());
		Cursor C = DB.rawQuery("SELECT NombreComercial FROM t0_Empresa", null);
		if (C.moveToFirst())
			Z.Empresa = C.getString(0);
		C.close();

		C = DB.rawQuery("SELECT count(*), sum(BaseImponible), sum(Impuestos), sum(Importe), min(FechaCobro), max(FechaCobro) FROM td_CabecerasTicket CABT WHERE " + W, A);
		C.moveToFirst();
		Z.NumTickets = String.valueOf(C.getInt(0));
		Z.BaseImponible = gsGenericData.FormatMoney(C.getDouble(1));
		Z.Impuestos = gsGenericData.FormatMoney(C.getDouble(2));
		Z.Total = gsGenericData.FormatMoney(C.getDouble(3));
		String DE = C.getString(4), HASTA = C.getString(5);
		C.close();

		if (kind == ZKIND.X) {
			Z.Titulo = "X";
			Z.Codigo_Z = "";
			if (range != null && !range.AllDates) {
				DE = pBasics.getFieldFromDate(range.FromDate);
				HASTA = pBasics.getFieldFromDate(range.ToDate);
			}
		} else {
			Z.Titulo = "Z";
			String CODIGOS = "";
			for (double I : informesZ)
				CODIGOS += (CODIGOS.isEmpty() ? "" : ", ") + (long) I;
			Z.Codigo_Z = CODIGOS;
			ArrayList<String> ZARGS = new ArrayList<String>();
			C = DB.rawQuery("SELECT min(DeFecha_Z), max(AFecha_Z) FROM td_InformesZ WHERE Codigo_Z in " + Codigos(informesZ, ZARGS), ZARGS.toArray(new String[0]));
			if (C.moveToFirst() && C.getString(0) != null) {
				DE = C.getString(0);
				HASTA = C.getString(1);
			}
			C.close();
		}
		Z.DeFecha = DE == null ? "" : Fecha(pBasics.getDateFromField(DE));
		Z.AFecha = HASTA == null ? "" : Fecha(pBasics.getDateFromField(HASTA));

		String COBROS = " FROM td_CobrosTicket COBT JOIN td_CabecerasTicket CABT ON COBT.CodigoTicket = CABT.Codigo AND COBT.CodigoCaja = CABT.Caja";
		Lineas(DB, Z.Medios, "SELECT coalesce(MP.Nombre, COBT.MedioPago), count(DISTINCT CABT.Caja || '/' || CABT.Codigo), sum(COBT.Importe)" + COBROS
				+ " LEFT JOIN tm_MediosPago MP ON MP.Codigo = COBT.MedioPago WHERE COBT.Estado <> 'D' and " + W + " GROUP BY COBT.MedioPago ORDER BY COBT.MedioPago", A);
		Lineas(DB, Z.Usuarios, "SELECT coalesce(U.Nombre, COBT.UsuarioCreacion), count(DISTINCT CABT.Caja || '/' || CABT.Codigo), sum(COBT.Importe)" + COBROS
				+ " LEFT JOIN tm_Usuarios U ON U.Codigo = COBT.UsuarioCreacion WHERE COBT.Estado <> 'D' and " + W + " GROUP BY COBT.UsuarioCreacion ORDER BY COBT.UsuarioCreacion", A);
		String LINEAS = " FROM td_LineasTicket LIN JOIN td_CabecerasTicket CABT ON LIN.Caja = CABT.Caja AND LIN.Codigo = CABT.Codigo"
				+ " LEFT JOIN tm_Articulos A ON A.Codigo = LIN.CodigoArticulo WHERE coalesce(LIN.Estado, '') <> 'D' and " + W;
		// the tax in each line's price (taxes included), by the tax of the ticket's tax type
		Lineas(DB, Z.Tasas, "SELECT coalesce(I.Nombre, '-'), '', sum(LIN.ImporteTotal - LIN.ImporteTotal / (1 + coalesce(I.Porcentaje, 0) / 100.0))"
				+ LINEAS.replace(" WHERE", " LEFT JOIN tm_Impuestos I ON I.Codigo = CASE WHEN CABT.TipoImpuesto = 2 THEN A.IVA2 ELSE A.IVA END WHERE") + " GROUP BY I.Codigo ORDER BY I.Codigo", A);
		if (printArticulos)
			Lineas(DB, Z.Articulos, "SELECT coalesce(A.Nombre, LIN.Nombre), printf('%g', sum(LIN.Unidades)), sum(LIN.ImporteTotal)" + LINEAS + " GROUP BY LIN.CodigoArticulo ORDER BY 1", A);
		if (printTramos)
			Lineas(DB, Z.Tramos, "SELECT substr(CABT.FechaCobro, 9, 2) || ':00', count(*), sum(CABT.Importe) FROM td_CabecerasTicket CABT WHERE " + W
					+ " GROUP BY substr(CABT.FechaCobro, 9, 2) ORDER BY 1", A);
		return Z;
	}

	// Adds a line per row of (name, count, amount).
	private static void Lineas(SQLiteDatabase DB, ArrayList<ZData.ZLinea> lista, String sql, String[] args) {
		Cursor C = DB.rawQuery(sql, args);
		for (boolean HAY = C.moveToFirst(); HAY; HAY = C.moveToNext())
			lista.add(new ZData.ZLinea(C.getString(0), C.getString(1), gsGenericData.FormatMoney(C.getDouble(2))));
		C.close();
	}

	private static String Fecha(Date d) {
		return pBasics.getStringFromDate(d) + " " + pBasics.getStringFromTime(d);
	}

	// ### CLOSING OF THE DAYS #################################################

	// Minutes after midnight at which a day starts (CLNT/USE_INFORMEZHORA).
	private static int InicioDia() {
		String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (!pBasics.isNotNullAndEmpty(HORA) || !HORA.matches("\\d{4}"))
			return 0;
		return Integer.parseInt(HORA.substring(0, 2)) * 60 + Integer.parseInt(HORA.substring(2));
	}

	// The day ("yyyyMMdd") that a time belongs to.
	private static String Dia(Date d) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(d.getTime() - InicioDia() * 60000L));
	}

	// First and last time of a day, as date fields.
	private static String[] Limites(String dia) {
		Calendar C = Calendar.getInstance();
		C.setTime(pBasics.getDateFromField(dia + "000000"));
		C.add(Calendar.MINUTE, InicioDia());
		String DE = pBasics.getFieldFromDate(C.getTime());
		C.add(Calendar.DATE, 1);
		C.add(Calendar.SECOND, -1);
		return new String[]{DE, pBasics.getFieldFromDate(C.getTime())};
	}

	/** Today, the last day that a closing with today takes in. */
	public static String GetClosingDate() {
		return pBasics.getStringFromDate(pBasics.getDateFromField(Dia(new Date()) + "000000"));
	}

	/** The days ("yyyyMMdd", oldest first) that have paid tickets in no Z; today only with includeToday. */
	public static ArrayList<String> GetUnclosedZReports(boolean includeToday) {
		TreeSet<String> DIAS = new TreeSet<String>();
		String HOY = Dia(new Date());
		Cursor C = DB().rawQuery("SELECT DISTINCT FechaCobro FROM td_CabecerasTicket CABT WHERE " + LIBRES + " and FechaCobro is not null", null);
		for (boolean HAY = C.moveToFirst(); HAY; HAY = C.moveToNext()) {
			String DIA = Dia(pBasics.getDateFromField(C.getString(0)));
			if (DIA.compareTo(HOY) < 0 || includeToday && DIA.compareTo(HOY) == 0)
				DIAS.add(DIA);
		}
		C.close();
		return new ArrayList<String>(DIAS);
	}

	/**
	 * Closes each pending day into a Z of its own (the next Codigo_Z) and marks its tickets with
	 * that code. Nothing is closed while a ticket of those days holds lines and is still unpaid (Estado 'P').
	 */
	public static void CloseAllZReports(boolean includeToday, OnCloseAllReports listener) {
		ArrayList<String> DIAS = GetUnclosedZReports(includeToday);
		ArrayList<Integer> CODIGOS = new ArrayList<Integer>();
		SQLiteDatabase DB = DB();
		if (!DIAS.isEmpty()) {
			String HASTA = includeToday ? "99999999999999" : Limites(DIAS.get(DIAS.size() - 1))[1];
			Cursor C = DB.rawQuery("SELECT count(*) FROM td_CabecerasTicket CAB WHERE Estado = 'P' and (FechaCreacion is null or FechaCreacion <= ?)"
					+ " and EXISTS (SELECT 1 FROM td_LineasTicket LIN WHERE LIN.Caja = CAB.Caja and LIN.Codigo = CAB.Codigo)", new String[]{HASTA});
			C.moveToFirst();
			int PENDIENTES = C.getInt(0);
			C.close();
			if (PENDIENTES > 0) {
				listener.onPendingTickets();
				return;
			}
		}
		for (String DIA : DIAS) {
			String[] L = Limites(DIA);
			listener.onClosing(pBasics.getStringFromDate(pBasics.getDateFromField(DIA + "000000")));
			DB.beginTransaction();
			try {
				Cursor C = DB.rawQuery("SELECT coalesce(max(Codigo_Z), 0) + 1 FROM td_InformesZ", null);
				C.moveToFirst();
				int CODIGO = C.getInt(0);
				C.close();
				DB.execSQL("INSERT INTO td_InformesZ (Codigo_Z, DeFecha_Z, AFecha_Z, Email_Z, Estado_Z) VALUES (?, ?, ?, 'N', 'A')", new Object[]{CODIGO, L[0], L[1]});
				DB.execSQL("UPDATE td_CabecerasTicket SET ReportZ = ? WHERE Estado = 'A' and (ReportZ is null or ReportZ = 0) and FechaCobro >= ? and FechaCobro <= ?", new Object[]{CODIGO, L[0], L[1]});
				DB.setTransactionSuccessful();
				CODIGOS.add(CODIGO);
			} finally {
				DB.endTransaction();
			}
		}
		listener.onCompleted(DIAS, CODIGOS);
	}
}
