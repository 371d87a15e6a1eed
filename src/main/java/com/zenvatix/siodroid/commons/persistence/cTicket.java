package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;

/**
 * Ticket business logic: catalogue lookups, prices and the fiscal engine.
 */
public class cTicket {

	/**
	 * Asset-folder prefix of the print templates of the installation's region (setting CLNT /
	 * REGION, e.g. "be"); empty for the default templates.
	 */
	public static String getRegionPrefixForPrinting() {
		String REGION = gsConfigData.GetConfig("CLNT", "REGION");
		return REGION == null ? "" : REGION.trim().toLowerCase();
	}

	public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
		return "be".equals(getRegionPrefixForPrinting()) ? cCore.FISCAL_ENGINES.Belgium : cCore.FISCAL_ENGINES.None;
	}

	/**
	 * The tm_Articulos row of the article; empty when it is not in the catalogue.
	 */
	public static ContentValues GetArticuloByCodigo(String codigoArticulo) {
		ContentValues CV = new ContentValues();
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT * FROM tm_Articulos WHERE Codigo = ?", new String[]{String.valueOf(codigoArticulo)});
		if (C.moveToFirst())
			DatabaseUtils.cursorRowToContentValues(C, CV);
		C.close();
		return CV;
	}

	/**
	 * Price of one unit of the article in the tariff (tm_TarifasArticulos), taxes included. An
	 * article that belongs to another (pertenecea) costs that one's price times its unit value
	 * (e.g. 0.5 for a half); taxes are added at the article's own rate unless the tariff
	 * includes them. 0 when the tariff has no price for it.
	 */
	public static Float GetImporteArticulo(String tarifa, String codigo, Integer tipoImpuesto, Float unidades, String pertenecea, Float unidadValor) {
		boolean PERTENECE = pBasics.isNotNullAndEmpty(pertenecea);
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT Precio FROM tm_TarifasArticulos WHERE Tarifa = ? AND Articulo = ?",
				new String[]{String.valueOf(tarifa), PERTENECE ? pertenecea : String.valueOf(codigo)});
		float PRECIO = C.moveToFirst() ? C.getFloat(0) : 0;
		C.close();
		if (PERTENECE && unidadValor != null && unidadValor > 0)
			PRECIO = PRECIO * unidadValor;
		if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa))
			return sdTicket.Redondear(PRECIO);
		return cCacheImpuestos.getImporteConImpuestos(codigo, tarifa, PRECIO, tipoImpuesto, unidades, unidadValor);
	}

	// region payment (cCobroRapido)

	/** Which copies of a card voucher print. */
	public enum voucherKindEnum { merchantCopy, cardholderCopy, bothCopy }

	/**
	 * The card terminal's data of one payment: its reference and the amount charged (as text);
	 * onlyAuth while it is only a pre-authorisation.
	 */
	public static class PaymentStructCommon {
		public String referenceNumber;
		public String transactionAmount;
		public boolean onlyAuth;
	}

	private static android.database.sqlite.SQLiteDatabase Ventas() {
		return gsGenericDataConnections.DataConnectionFindByName(cCore._TrainingUsuario ? "training" : "main").GetDatabase();
	}

	// the first row of the query on "main", or null
	private static ContentValues Fila(String sql, String... args) {
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(sql, args);
		try {
			if (!C.moveToFirst())
				return null;
			ContentValues CV = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(C, CV);
			return CV;
		} finally {
			C.close();
		}
	}

	public static float CalcularCambio(sdTicket ticket) {
		return com.zenvatix.siodroid.database.cDBTicket.CalcularCambio(ticket);
	}

	/** The tip kept on the header; 0 when it has none. */
	public static float GetPropina(sdTicketCabecera cabecera) {
		return cabecera.F0("Propina");
	}

	public static String getTipoMedio(String codigoMedio) {
		return com.zenvatix.siodroid.database.cDBMediosPago.getTipoMedio(codigoMedio);
	}

	public static ContentValues GetMedioPagoByCodigo(String codigoMedio) {
		return Fila("SELECT * FROM tm_MediosPago WHERE Codigo = ?", String.valueOf(codigoMedio));
	}

	public static ContentValues GetFirstPropina() {
		return Fila("SELECT * FROM tm_MediosPago WHERE Tipo = 'P'");
	}

	public static ContentValues GetClienteByCodigo(String codigoCliente) {
		return Fila("SELECT * FROM tm_Clientes WHERE Codigo = ?", String.valueOf(codigoCliente));
	}

	// The payment keeps the terminal's data in PAYMENT_ID, PAYMENT_AMOUNT and PAYMENT_PREAUTH
	// ("S" only authorised, "N" charged).
	public static void GetPaymentInfoFromPago(sdTicketPago pago, PaymentStructCommon target) {
		target.referenceNumber = pago.getPAYMENT_ID();
		target.transactionAmount = pago.getPAYMENT_AMOUNT();
		target.onlyAuth = "S".equals(pago.getPAYMENT_PREAUTH());
	}

	public static void DuplicateInfoPayment(PaymentStructCommon src, PaymentStructCommon dst) {
		dst.referenceNumber = src.referenceNumber;
		dst.transactionAmount = src.transactionAmount;
		dst.onlyAuth = src.onlyAuth;
	}

	public static void SaveInfoPaymentToPago(PaymentStructCommon info, sdTicketPago pago) {
		SaveInfoPaymentToPago(info, pago, info.onlyAuth ? "S" : "N");
	}

	public static void SaveInfoPaymentToPago(PaymentStructCommon info, sdTicketPago pago, String preauth) {
		pago.setPAYMENT_ID(info.referenceNumber);
		pago.setPAYMENT_AMOUNT(info.transactionAmount);
		pago.setPAYMENT_PREAUTH(preauth);
	}

	private static final zTicket ZTICKET = new zTicket();

	public static zTicket getzTicket() {
		return ZTICKET;
	}

	private static <R extends sdRegistro> R Copia(R origen, R destino) {
		destino.VALORES.putAll(origen.VALORES);
		return destino;
	}

	/** Ticket operations of the app's one ticket handler. */
	public static class zTicket {

		/** A card payment being voided: its data, and the void's once done. */
		public class VoidInfoPayment {
			public PaymentStructCommon infopaymentOriginal;
			public PaymentStructCommon infopaymentNew;
		}

		/** Copies the whole ticket (header, lines, discounts, payments, extra data) into the empty dst. */
		public void DuplicarTicketCompleto(sdTicket src, sdTicket dst) {
			sdTicketCabecera C = Copia(src.GetCabecera(), dst.GetCabecera());
			C.setUsuarioCreacion_Nombre(src.GetCabecera().getUsuarioCreacion_Nombre());
			C.setUsuarioCreacion_Foto(src.GetCabecera().getUsuarioCreacion_Foto());
			C.setUsuarioCobro_Nombre(src.GetCabecera().getUsuarioCobro_Nombre());
			for (sdTicketLinea L : src.GetLineasTicket())
				dst.GetLineasTicket().add(Copia(L, new sdTicketLinea()));
			for (sdTicketDescuento D : src.GetDtosTicket())
				dst.GetDtosTicket().add(Copia(D, new sdTicketDescuento()));
			for (sdTicketPago P : src.GetPagosTicket()) {
				sdTicketPago N = Copia(P, new sdTicketPago());
				N.setMedioPago_Nombre(P.getMedioPago_Nombre());
				N.setMedioPago_Imagen(P.getMedioPago_Imagen());
				dst.GetPagosTicket().add(N);
			}
			dst.INFOEXTRA.putAll(src.INFOEXTRA);
		}

		/** Gives the register's last fiscal number back, once its fiscal transmission failed. */
		public void RollbackFiscalNumber(String cajaFiscal, Integer numFiscal) {
			Ventas().execSQL("UPDATE td_Contadores SET Valor = Valor - 1 WHERE Caja = ? AND Tipo = 'F' AND Valor = ?", new Object[]{cajaFiscal, numFiscal});
		}

		public void IncNumImpresiones(String caja, Integer numticket) {
			Ventas().execSQL("UPDATE td_CabecerasTicket SET NumImpresiones = IFNULL(NumImpresiones, 0) + 1 WHERE Caja = ? AND Codigo = ?", new Object[]{caja, numticket});
		}

		/** The ticket as printed in format formato (cortar: with its paper cut), for the screen. */
		public java.util.ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(sdTicket ticket, int formato, boolean cortar, int copia) throws Exception {
			return com.zenvatix.siodroid.components.cPrintParser.PreviewTicket(ticket, formato, cortar);
		}

		public java.util.ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewVoucher(sdTicket ticket, PaymentStructCommon info) throws Exception {
			return com.zenvatix.siodroid.components.cPrintParser.PreviewVoucher(ticket, info);
		}

		/**
		 * Hands the paid ticket to the self-service machine of the vending build; no such machine
		 * is part of this app, so there is nothing to send to.
		 */
		public void SendVendingMachine(sdTicket ticket) {
		}

		/** A ticket of a table (its place, Puesto, is set). */
		public boolean isTicketOnTable(sdTicket ticket) {
			return pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto());
		}

		/** Undoes a split: the lines taken to the new ticket go back to the first one. */
		public void DeshacerDivision(sdTicket actual, sdTicket nuevo) {
			actual.GetLineasTicket().addAll(nuevo.GetLineasTicket());
			nuevo.GetLineasTicket().clear();
			actual.UnFreeze();
			nuevo.UnFreeze();
		}
	}

	// endregion

	// region kitchen (cCocina)

	/** The zone's name (tm_Zonas), else its code. */
	public static String GetNombreZona(String zona) {
		ContentValues CV = Fila("SELECT Nombre FROM tm_Zonas WHERE Codigo = ?", String.valueOf(zona));
		return CV == null || CV.getAsString("Nombre") == null ? zona : CV.getAsString("Nombre");
	}

	/** The article's name for the kitchen (NombreCocina, else Nombre); null when not in the catalogue. */
	public static String GetArticuloNombreCocinaByCodigo(String codigoArticulo) {
		ContentValues CV = Fila("SELECT IFNULL(NombreCocina, Nombre) AS Nombre FROM tm_Articulos WHERE Codigo = ?", String.valueOf(codigoArticulo));
		return CV == null ? null : CV.getAsString("Nombre");
	}

	/** The production group of the article; null when it has none. */
	public static String GetGrupoProduccion(String codigoArticulo) {
		ContentValues CV = Fila("SELECT GrupoProduccion FROM tm_Articulos WHERE Codigo = ?", String.valueOf(codigoArticulo));
		return CV == null ? null : CV.getAsString("GrupoProduccion");
	}

	/**
	 * The kitchen printers of the production group (tm_GruposProduccion.ImpresorasCocina): bit 0
	 * CO1 ... bit 5 CO6; -1 when the group has none.
	 */
	public static int GetImpresoraCocina(String grupo) {
		ContentValues CV = Fila("SELECT ImpresorasCocina FROM tm_GruposProduccion WHERE Codigo = ?", String.valueOf(grupo));
		return CV == null || CV.getAsInteger("ImpresorasCocina") == null ? -1 : CV.getAsInteger("ImpresorasCocina");
	}

	// endregion
}
