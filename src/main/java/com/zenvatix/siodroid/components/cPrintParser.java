package com.zenvatix.siodroid.components;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.standin.FiscalService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Prints tickets, vouchers (vales) and card receipts on the ticket printer (dDevices PRT) through
 * the print queue, from the templates xml/Ticket<formato>.xml, xml/Vale.xml and xml/Voucher.xml
 * (format: printerlib.TemplateManager; the data are the public fields of Datos); renders the same
 * templates for the screen; and is the app's side of the fiscal service (Belgium engine).
 */
public class cPrintParser {

	public interface OnFiscalizeStatus {
		void onStatus(Transmission.Status status);
	}

	public interface OnFiscalizeListener {
		void onFinished(Transmission.Status status);
	}

	public enum FiscalKindEnum { NormalSale, NormalRefund }

	/** Whether the fiscal service takes tickets; OK when the region has no fiscal engine. */
	public static void IsFiscalDeviceOnline(OnFiscalizeStatus listener) {
		listener.onStatus(cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium ? FiscalService.Status() : Transmission.Status.OK);
	}

	/** Sends the paid sale or refund to the fiscal service; the listener gets its answer. */
	public static void FiscalizeTicket(sdTicket ticket, FiscalKindEnum kind, OnFiscalizeListener listener) throws IOException {
		sdTicketCabecera C = ticket.GetCabecera();
		listener.onFinished(FiscalService.Transmit(kind.name(), C.getCajaFiscal(), C.getNumfiscal(), C.getImporte()));
	}

	/** What the templates print: a ticket, and a voucher or a vale of it. Flags are "Yes"/"No". */
	public static class Datos {
		public String Empresa, Titulo, Documento, Ticket, Fecha, Usuario, Total, Base, Impuestos, CortarPapel, ConTarjeta;
		public ArrayList<Fila> Lineas = new ArrayList<Fila>(), Pagos = new ArrayList<Fila>();
		public String Copia, Operacion, Referencia, Importe, ConFactura, LineaPropina, Vale;
	}

	public static class Fila {
		public String Unidades, Nombre, Importe;
	}

	static String Importe(double importe) {
		return cMain.nFormatNoSymbol.format(importe);
	}

	static String SiNo(boolean b) {
		return b ? "Yes" : "No";
	}

	static Datos Datos(sdTicket T, boolean cortar) {
		sdTicketCabecera C = T.GetCabecera();
		Datos D = new Datos();
		Cursor E = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery("SELECT NombreComercial FROM t0_Empresa", null);
		D.Empresa = E.moveToFirst() ? E.getString(0) : "";
		E.close();
		boolean COBRADO = C.getNumfiscal() != null && C.getNumfiscal() != 0;
		D.Titulo = pBasics.isEquals(C.getTipo(), "A") ? "Factura rectificativa" : COBRADO ? "Factura simplificada" : "Pendiente de cobro";
		D.Documento = COBRADO ? C.getCajaFiscal() + "/" + cCore.dFormat.format(C.getNumfiscal()) : "";
		D.Ticket = C.getCaja() + "/" + cCore.dFormat.format(C.getNumticket());
		String F = COBRADO ? C.getFechaCobro() : C.VALORES.getAsString("FechaCreacion");
		D.Fecha = F == null || F.length() < 12 ? "" : F.substring(6, 8) + "/" + F.substring(4, 6) + "/" + F.substring(0, 4) + " " + F.substring(8, 10) + ":" + F.substring(10, 12);
		D.Usuario = C.getUsuarioCreacion_Nombre();
		DecimalFormat UNIDADES = new DecimalFormat("0.##", cCore.siodroidDecimalFormatSymbols);
		for (sdTicketLinea L : T.GetLineasTicket()) {
			if (pBasics.isEquals(L.getEstado(), "D"))
				continue;
			Fila R = new Fila();
			R.Unidades = L.getUnidades() == null ? "" : UNIDADES.format(L.getUnidades());
			R.Nombre = L.getNombre();
			R.Importe = L.getImporteTotal() == null ? "" : Importe(L.getImporteTotal());
			D.Lineas.add(R);
		}
		for (sdTicketPago P : T.GetPagosTicket()) {
			if (!pBasics.isEquals(P.getEstado(), "A") && !pBasics.isEquals(P.getEstado(), "T") && !pBasics.isEquals(P.getEstado(), "R"))
				continue;
			Fila R = new Fila();
			R.Nombre = pBasics.isEquals(P.getEstado(), "R") ? "Cambio" : P.getMedioPago_Nombre() != null ? P.getMedioPago_Nombre() : P.getMedioPago();
			R.Importe = Importe(pBasics.isEquals(P.getEstado(), "R") ? -P.getTotalRecibido() : P.getTotalRecibido());
			D.Pagos.add(R);
		}
		D.Total = Importe(C.getImporte() == null ? 0 : C.getImporte());
		D.Base = Importe(C.getBaseImponible() == null ? 0 : C.getBaseImponible());
		D.Impuestos = Importe(C.getImpuestos() == null ? 0 : C.getImpuestos());
		D.CortarPapel = SiNo(cortar);
		D.ConTarjeta = "No";
		return D;
	}

	// Renders the template on the ticket printer, if there is one, and queues it
	private static void Imprimir(String plantilla, Object datos) throws IOException {
		gsDevicePRT DEV = dDevices.LoadDevicePRT();
		if (DEV == null)
			return;
		TemplateManager TM = new TemplateManager();
		TM.Init(cCore.context.getAssets().open(DEV.Get_Command_Characters()));
		TM.DevicePRT = DEV;
		TM.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DEV, plantilla + ".xml", "")), "ES", plantilla);
		CustomPrinterEngine ENGINE = new CustomPrinterEngine(DEV.getResolvedPort(), pBasics.BaudFromEnum(DEV.getPortSpeed()), DEV);
		ENGINE.setDataToPrint(datos);
		ENGINE.Print(TM, "ES", plantilla, null);
	}

	private static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> Ver(String plantilla, Object datos) throws Exception {
		com.zenvatix.siobase.components.viewlib.TemplateManager TM = new com.zenvatix.siobase.components.viewlib.TemplateManager();
		String PATH = gsDevicePRT.constructPath(null, plantilla + ".xml", "");
		TM.LoadTemplate(cCore.context.getAssets().open(PATH), "ES", plantilla, PATH);
		CustomViewEngine ENGINE = new CustomViewEngine();
		ENGINE.setDataToPrint(datos);
		return ENGINE.Print(TM, "ES", plantilla);
	}

	/** cortar: the paper is cut after the ticket. */
	public static void PrintTicket(cTicket.zTicket z, sdTicket ticket, int formato, boolean cortar) throws IOException {
		PrintTicket(z, ticket, formato, cortar, false);
	}

	/** conTarjeta: paid by card, its receipt comes apart. */
	public static void PrintTicket(cTicket.zTicket z, sdTicket ticket, int formato, boolean cortar, boolean conTarjeta) throws IOException {
		Datos D = Datos(ticket, cortar);
		D.ConTarjeta = SiNo(conTarjeta);
		Imprimir("Ticket" + formato, D);
	}

	public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(sdTicket ticket, int formato, boolean cortar) throws Exception {
		return Ver("Ticket" + formato, Datos(ticket, cortar));
	}

	/** The voucher that the payment vale gives: its code and amount. */
	public static void PrintVale(cTicket.zTicket z, sdTicket ticket, sdTicketPago vale) throws IOException {
		Datos D = Datos(ticket, true);
		D.Vale = vale.getVale();
		D.Importe = Importe(Math.abs(vale.getTotalRecibido()));
		Imprimir("Vale", D);
	}

	/**
	 * The card receipt of the payment info, in the copies kind says. conFactura: with the ticket's
	 * invoice number; a line for the tip is left when tips are on and none was entered.
	 */
	public static void PrintVoucher(cTicket.zTicket z, sdTicket ticket, cTicket.PaymentStructCommon info, boolean cortar, cTicket.voucherKindEnum kind, boolean conFactura, boolean tipsEntered, boolean tipsEnabled) throws IOException {
		PrintVoucher(z, ticket, info, cortar, kind, conFactura, tipsEntered, tipsEnabled, Double.NaN);
	}

	/** anulado: the amount of a voided payment (its void receipt), NaN for a sale. */
	public static void PrintVoucher(cTicket.zTicket z, sdTicket ticket, cTicket.PaymentStructCommon info, boolean cortar, cTicket.voucherKindEnum kind, boolean conFactura, boolean tipsEntered, boolean tipsEnabled, double anulado) throws IOException {
		for (cTicket.voucherKindEnum K : new cTicket.voucherKindEnum[]{cTicket.voucherKindEnum.merchantCopy, cTicket.voucherKindEnum.cardholderCopy})
			if (kind == K || kind == cTicket.voucherKindEnum.bothCopy) {
				Datos D = Voucher(ticket, info, cortar, anulado);
				D.Copia = K == cTicket.voucherKindEnum.merchantCopy ? "Copia para el comercio" : "Copia para el cliente";
				D.ConFactura = SiNo(conFactura);
				D.LineaPropina = SiNo(tipsEnabled && !tipsEntered);
				Imprimir("Voucher", D);
			}
	}

	public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewVoucher(sdTicket ticket, cTicket.PaymentStructCommon info) throws Exception {
		Datos D = Voucher(ticket, info, true, Double.NaN);
		D.Copia = "Copia para el cliente";
		D.ConFactura = D.LineaPropina = "No";
		return Ver("Voucher", D);
	}

	private static Datos Voucher(sdTicket ticket, cTicket.PaymentStructCommon info, boolean cortar, double anulado) {
		Datos D = Datos(ticket, cortar);
		D.Operacion = Double.isNaN(anulado) ? "VENTA" : "ANULACION";
		D.Referencia = info == null ? "" : info.referenceNumber;
		D.Importe = Importe(!Double.isNaN(anulado) ? anulado : info == null || info.transactionAmount == null ? 0 : Double.parseDouble(info.transactionAmount));
		return D;
	}
}
