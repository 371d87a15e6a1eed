package com.zenvatix.standin;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a card payment terminal with its maker's driver (a device), model code TEF00099.
 * It approves a charge up to the amount limit of its settings (TEF / LIMITE; no limit when unset)
 * and declines one above it; it voids a charge it approved, once. It answers at once, and leaves
 * the vouchers to the app (Standalone). It keeps its charges while the app runs.
 */
public class CardTerminal extends cExporterPaymentSkeleton {

	public static final String CODIGO = "TEF00099";

	/** Approved charges not voided: reference, amount with tip. */
	public static final Map<String, Float> APROBADOS = new LinkedHashMap<String, Float>();
	private static final Map<String, Double> PROPINAS = new LinkedHashMap<String, Double>();
	private static int Operaciones;

	final String Port;

	public CardTerminal(String port) {
		Port = port;
	}

	/** A new charge of amount plus tip: its reference, or null when declined. */
	public static synchronized String Cargo(float amount, double tip) {
		String LIMITE = gsConfigData.GetConfig("TEF", "LIMITE");
		if (pBasics.isNotNullAndEmpty(LIMITE) && amount + tip > Float.parseFloat(LIMITE))
			return null;
		String REF = String.format("%06d", ++Operaciones);
		APROBADOS.put(REF, (float) (amount + tip));
		PROPINAS.put(REF, tip);
		return REF;
	}

	private void Responder(String ref, float amount, sdTicketPago tpago) {
		cTicket.PaymentStructCommon P = new cTicket.PaymentStructCommon();
		P.referenceNumber = ref;
		P.transactionAmount = String.valueOf(amount);
		mCallBack.onResult(this, ref != null ? PaymentResult.Success : PaymentResult.Denied, ref != null ? "APROBADA" : "DENEGADA", ref != null ? 0 : 51, P, tpago);
	}

	@Override
	public void doAutoPayment(Context ctx, float amount, Double gratuity, int timeout, boolean onTable, String ref, sdTicketPago tpago) {
		Responder(Cargo(amount, gratuity == null ? 0 : gratuity), amount, tpago);
	}

	@Override
	public void doPostAuth(Context ctx, float amount, double gratuity, int timeout, String ref, cTicket.PaymentStructCommon info, sdTicketPago tpago) {
		Responder(Cargo(amount, gratuity), amount, tpago);
	}

	@Override
	public void doVoid(Context ctx, double amount, int timeout, String ref, cTicket.PaymentStructCommon original, sdTicketPago tpago) {
		Float IMPORTE;
		String REF = null;
		synchronized (CardTerminal.class) {
			IMPORTE = APROBADOS.remove(original.referenceNumber);
			if (IMPORTE != null)
				REF = String.format("%06d", ++Operaciones);
		}
		Responder(REF, IMPORTE == null ? 0 : IMPORTE, tpago);
	}

	@Override
	public String GetGratuity(cTicket.PaymentStructCommon info) {
		Double TIP = PROPINAS.get(info.referenceNumber);
		return TIP == null || TIP == 0 ? "" : String.valueOf(TIP);
	}

	@Override
	public pEnum.printVoucherEnum mustPrintVoucher() {
		return pEnum.printVoucherEnum.Standalone;
	}

	@Override
	public boolean mustEmailVoucher() {
		return false;
	}

	@Override
	public void startPaymentProcedure(Context ctx) {
	}
}
