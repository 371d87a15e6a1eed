package com.zenvatix.siodroid.exporters;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.standin.CardTerminal;

/**
 * Driver of a card payment terminal: it charges a payment (doAutoPayment), completes a
 * pre-authorisation (doPostAuth) and voids a charge (doVoid), answering each through the
 * OnExporterPaymentCallBack with the terminal's data of the payment. instantiatePayment gives the
 * driver of a terminal model.
 */
public abstract class cExporterPaymentSkeleton {

	public enum PaymentResult { Success, Denied, Error }

	public interface OnExporterPaymentCallBack {
		void onResult(Object sender, PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago);
	}

	// The amount sent includes a tip (its share goes apart as the gratuity)
	public boolean mIncluyePropina;
	protected OnExporterPaymentCallBack mCallBack;

	public void setOnExporterPaymentCallBack(OnExporterPaymentCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * The driver of the terminal model deviceCode on port; null for a model without a driver
	 * here. The only one is the card terminal stand-in (stubs/, code TEF00099).
	 */
	public static cExporterPaymentSkeleton instantiatePayment(String deviceCode, String port) {
		return pBasics.isEquals(deviceCode, CardTerminal.CODIGO) ? new CardTerminal(port) : null;
	}

	public abstract pEnum.printVoucherEnum mustPrintVoucher();

	public abstract boolean mustEmailVoucher();

	/** Readies the terminal for a payment. */
	public abstract void startPaymentProcedure(Context ctx);

	/** Charges amount plus gratuity (null: none); ref names the payment line. */
	public abstract void doAutoPayment(Context ctx, float amount, Double gratuity, int timeout, boolean onTable, String ref, sdTicketPago tpago);

	/** Voids the charge original. */
	public abstract void doVoid(Context ctx, double amount, int timeout, String ref, cTicket.PaymentStructCommon original, sdTicketPago tpago);

	/** Completes the pre-authorisation info for amount plus gratuity. */
	public abstract void doPostAuth(Context ctx, float amount, double gratuity, int timeout, String ref, cTicket.PaymentStructCommon info, sdTicketPago tpago);

	/** The tip charged with the payment, as text; empty when none. */
	public abstract String GetGratuity(cTicket.PaymentStructCommon info);
}
