/*
 * Runs the quick checkout of a sales ticket. It adds a payment line for the full amount and checks
 * that the fiscal device is online. It then charges card lines on a payment terminal one at a
 * time, gets a fiscal or amendment number, fiscalizes where the Belgian engine is active, saves
 * the ticket, and prints, emails and exports it. Control passes through asynchronous callbacks in
 * a fixed chain: FinalizarFast or doFinalizar, then CobroTef and CobroTefPartial repeated per card
 * line, then doFinalizarPostTef, continueFinalizar and continueFinalizarPostFiscal. Every step
 * shares the TICKET field and instance counters such as NUM_PAGOS_TARJETA, the tip totals and
 * ANYADIR_GRATUITY. doVoid and its callback cancel card payments one by one and then drop the
 * payment lines that are not closed.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.database.cDBMediosPago;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * One checkout per instance. Callers set TICKET, context, RECOBRO and the device fields before
 * starting any step. RECOBRO is a Boolean that is unboxed with ! in several branches, so it must
 * be non-null before finalizing.
 */
public class cCobroRapido
{
	/**
	 * Tip already given to earlier card charges in the current run. The last charge receives
	 * TOTAL_GRATUITY minus this value, so the shares always add up to the total.
	 */
	Double ACTUAL_GRATUITY;
	/**
	 * Sum of TotalRecibido over active card lines without a preauthorization, computed in
	 * doFinalizar. Zero means no terminal charge is needed and the sale skips CobroTef.
	 */
	private double AMMOUNT;
	public cTicketPreview CTICKETPREVIEW;
	public Context context;
	public gsDeviceVFD DeviceVFD;
	public gsDeviceDRA DeviceDRA;
	/**
	 * Voucher line that CobroTefContinue hands on to doFinalizarPostTef.
	 */
	private sdTicketPago ELVALE_INTERNO;
	/**
	 * Number of card lines to charge in this run, counted by the two-argument CobroTef.
	 * PAGO_ACTUAL counts the charges started so far and equals NUMERO_PAGOS on the last one.
	 */
	int NUMERO_PAGOS;
	/**
	 * Card line count taken in doFinalizar. Above one, each voucher is printed as soon as its
	 * charge succeeds. At one or fewer, the final print step handles the standalone voucher.
	 */
	private int NUM_PAGOS_TARJETA;
	int PAGO_ACTUAL;
	/**
	 * When true the ticket is being charged again. No new fiscal number is fetched, the header's
	 * fiscal and collection fields are left as they are, and the saved ticket is neither printed
	 * nor emailed here.
	 */
	public Boolean RECOBRO;
	/**
	 * Set by doVoid. When false, each successful void starts the next one until no card payment
	 * remains.
	 */
	boolean SINGLE_VOID;
	public sdTicket TICKET;
	Double TOTAL_GRATUITY;
	/**
	 * The Pagado value and the voucher line are saved before a terminal charge, so the payment
	 * callbacks can resume CobroTef with the same arguments.
	 */
	Float _PERSISTENCE_PAGADO;
	sdTicketPago _PERSISTENTE_ELVALE;

	/**
	 * Card payments already sent to the terminal for voiding, matched by reference number. doVoid
	 * uses it to skip payments it has already handled, and OEPB_VOID uses it to find the original
	 * payment data.
	 */
	ArrayList<cTicket.zTicket.VoidInfoPayment> voidInfoPayment;

    /**
     * Payment kind chosen in FinalizarFast. CobroTef reads it later, after the asynchronous
     * fiscal-device check.
     */
    private FastCobroKindEnum mFastCobroKind = FastCobroKindEnum.None;

    /**
     * Only CreditCard changes behavior. Cash, None and NotAnalyzed all take the cash-medium search
     * in FinalizarFast.
     */
    public enum FastCobroKindEnum {
		NotAnalyzed,
		None,
		Cash,
		CreditCard
	}

	/**
	 * Does nothing when no customer display is configured.
	 */
	public void VFD_Clear() {
		if (this.DeviceVFD != null)
		{
			this.DeviceVFD.Command_SendClear();
		}
	}

	/**
	 * Shows ticket number, total, amount received and change on the customer display. The received
	 * amount sums TotalRecibido over lines in state A or T, and the change comes from
	 * cTicket.CalcularCambio. For example, a single cash line of 20 on a 17.50 ticket shows 20
	 * received.
	 */
	public void VFD_Preview() {
		Float Pagado = Float.valueOf(0.0F);
		Iterator<sdTicketPago> iterator = this.TICKET.GetPagosTicket().iterator();
		// The loop has no normal exit. It returns from inside once the iterator is exhausted,
		// after every line has been summed.
		do
		{
			if (!iterator.hasNext())
			{
				Float Cambio = Float.valueOf(cTicket.CalcularCambio(this.TICKET));
				if (this.DeviceVFD != null)
				{
					this.DeviceVFD.Command_ShowPayment(this.TICKET.GetCabecera().getNumticket().intValue(), this.TICKET.GetCabecera().getImporte().floatValue(), Pagado.floatValue(), Cambio.floatValue(), cMain.nFormatNoSymbol);
				}

				return;
			}

			sdTicketPago tPA = iterator.next();
			if ((pBasics.isEquals(tPA.getEstado(), "A")) || (pBasics.isEquals(tPA.getEstado(), "T")))
			{
				Pagado = Float.valueOf(Pagado.floatValue() + tPA.getTotalRecibido().floatValue());
			}
		}
		while (true);
	}

	/**
	 * Opens the cash drawer only if one is configured. The print branches call this right after
	 * the ticket is saved.
	 */
	public void DRA_OpenDrawer() {
		if(this.DeviceDRA!=null)
		{
			this.DeviceDRA.Command_OpenDrawer();
		}
		
	}

	/**
	 * Extra tip found when the terminal charged more than a line's amount. doFinalizarPostTef adds
	 * it to the tip line or creates a new one. Only the two-argument CobroTef resets it.
	 */
	double ANYADIR_GRATUITY = 0.0;
	/**
	 * Entry point for one-step checkout. It appends one payment line covering the whole amount and
	 * starts doFinalizar with no voucher. A non-zero importe is used as given; zero means ticket
	 * total plus tip, so 12.50 plus 1.50 gives 14.00. A missing ticket or a failed regional check
	 * reports false to the listener.
	 */
	public void FinalizarFast(float importe, FastCobroKindEnum fastCobroKind)
	{
		if (this.TICKET == null)
		{
			this.CobroRapidoListener(false);
			return;
		}

        if (!this.isReadyToFinalize())
        {
            this.CobroRapidoListener(false);
            return;
        }

        mFastCobroKind = fastCobroKind;

		// Creation time is stored as fourteen digits, from year down to second.
		SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
		float importecobrado;
		if (importe != 0F) {
			importecobrado = importe;
		} else {
			importecobrado = this.TICKET.GetCabecera().getImporte() + cTicket.GetPropina(this.TICKET.GetCabecera());
		}

		// The new line starts with an empty state and becomes A only if a payment medium is found.
		// Its Linea is its index in the payment list: with two earlier lines it gets 2.
		sdTicketPago TP = this.TICKET.AddLineaPago();
		TP.setEstado("");
		TP.setLinea(Integer.valueOf(this.TICKET.GetPagosTicket().size()-1));

		String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		if (!pBasics.isNotNullAndEmpty(CAJA)) {
		}

		// Reads every payment medium over the read-only main connection. The cursor scan below
		// picks the medium for the new line.
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		VACT.setIsReadOnly(true);
		VACT.setQuery("SELECT * from tm_MediosPago");
		VACT.ActivateDataConnection();

		Cursor THECURSOR = null;

		THECURSOR = VACT.GetCursor().getCursor();
		THECURSOR.moveToFirst();

		// Card payments take the last card medium, anything else the last cash one; fallback to the first medium
		switch (mFastCobroKind) {
			case CreditCard:
				// The loop never stops at the first match, so the last row whose Tipo is T wins.
				// If the table is empty, the line keeps an empty state and no medium.
				while (!THECURSOR.isAfterLast()) {
					if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null && THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("T")) {
						TP.setEstado("A");
						TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
						TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
						TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
					THECURSOR.moveToNext();
				}
				// No card medium exists, so the first row of the table is used whatever its type.
				if (pBasics.isEquals(TP.getEstado(), "")) {
					THECURSOR.moveToFirst();
					if (!THECURSOR.isAfterLast()) {
						TP.setEstado("A");
						TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
						TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
						TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
				}
				break;

			// Cash, NotAnalyzed, None and any other value share the cash-medium search, with the
			// same last-match and first-row fallback rules.
			case Cash:
			case NotAnalyzed:
			case None:
			default:
				while (!THECURSOR.isAfterLast()) {
					if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null && THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("C")) {
						TP.setEstado("A");
						TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
						TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
						TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
					THECURSOR.moveToNext();
				}
				if (pBasics.isEquals(TP.getEstado(), "")) {
					THECURSOR.moveToFirst();
					if (!THECURSOR.isAfterLast()) {
						TP.setEstado("A");
						TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
						TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
						TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
				}
				break;
		}

		// Cursor and data source are released before the amounts are filled in; nothing below
		// reads them.
		if (THECURSOR != null) {
			THECURSOR.close();
		}
		VACT.CloseDataConnection();
		VACT.Destroy();

		// Received and amount are the same value, so this line alone produces no change. Divisa is
		// always "1" here, with a currency amount of zero.
		TP.setTotalRecibido(importecobrado);
		TP.setFechaCreacion(postFormater.format(new Date()));
		TP.setUsuarioCreacion(cMain.USUARIO);
		TP.setImporte(importecobrado);
		TP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

		String DivisaActual = "1";

		TP.setDivisa(DivisaActual);
		TP.setImporteDivisa(Float.valueOf(0));

		// The display is refreshed before finalizing, so the customer sees the new payment even if
		// a later step stops the sale.
		VFD_Preview();
		doFinalizar(null);
	}

	/**
	 * Amount still owed: (ticket total + tips) × currencyConversion minus non-tip payments ×
	 * currencyConversion, skipping lines in state D. Tip lines raise the amount due instead of
	 * paying it: total 20, cash 20 and tip 2 give 22 − 20 = 2 pending. Returns 0 without a ticket;
	 * a negative result means overpayment.
	 */
	private float getPendiente()
	{
		if (this.TICKET == null) return 0;

		float TT = 0F;
		float PROP = 0F;

		for(sdTicketPago TP : this.TICKET.GetPagosTicket())
		{
			if (!pBasics.isEquals(TP.getEstado(), "D"))
			{
				if (!isPropina(TP.getMedioPago())) {
					TT = TT + TP.getImporte();
				}
				else
				{
					PROP = PROP + TP.getImporte();
				}
			}
		}
		//APLICAR DIVISA
		TT = TT * currencyConversion;
		float imp_Ticket = this.TICKET.GetCabecera().getImporte() + PROP;
		return ((imp_Ticket * currencyConversion - TT));
	}

	/**
	 * A medium counts as a tip when cPersistMedios reports type P for its code.
	 */
	private boolean isPropina(String MEDIO)
	{
		return pBasics.isEquals(cPersistMedios.getTipo(MEDIO), "P");
	}


	/**
	 * Factor applied to both sides of getPendiente. This class leaves it at 1, so the pending
	 * amount stays in ticket currency.
	 */
	float currencyConversion = 1;
	/**
	 * Running total received, added to by doFinalizar and passed on to CobroTef.
	 */
	float Pagado = 0;
	/**
	 * Payment exporter checked after saving for standalone vouchers and voucher email. Those steps
	 * are skipped while it is null.
	 */
	public cExporterPaymentSkeleton mEXPY=null;
	/**
	 * Amount of the card line being charged. Zero after a scan means no line is left to charge.
	 */
	float ammount_cobrotef = 0;
	/**
	 * Invoice reference made of the register code, a slash and the prefetched fiscal number. Once
	 * it is non-empty, later card charges on this instance skip the prefetch.
	 */
	String NUM_DE_FACTURA="";
	/**
	 * Checks that payments cover the ticket, then asks whether the fiscal device is online. On OK
	 * or WARNING it goes to the terminal charge or straight to doFinalizarPostTef. ELVALE is the
	 * voucher line to print, or null.
	 */
	protected void doFinalizar(sdTicketPago ELVALE)
	{
        if (!this.isReadyToFinalize())
        {
            this.CobroRapidoListener(false);
            return;
        }

		// isReadyToFinalize already returns false for a null ticket, so this only guards the path
		// after that check.
		if(TICKET==null) return;

		for(sdTicketPago tPA: TICKET.GetPagosTicket())
		{
			if(tPA.getEstado().equals("A") || tPA.getEstado().equals("T") )
			{
				Pagado += tPA.getTotalRecibido().floatValue();
			}
		}
		// Any positive remainder blocks the sale; zero or overpayment continue.
		if(getPendiente()>0)
		{
			Toast.makeText(cMain.context, cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_), Toast.LENGTH_SHORT).show();
			this.CobroRapidoListener(false);
		}
		else
		{
            Log.d("cCobroRapido", "Antes de cPrintParser.IsFiscalDeviceOnline: " + this.TICKET.GetInfoExtraTicket().size());
            // The status callback may arrive off the UI thread. Each branch checks the looper and
            // posts to the main thread when needed, because toasts and dialogs must run on the UI
            // thread.
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status status) {

                    if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
                        // Counters are recomputed on every status callback, so a repeated finalize
                        // does not carry old totals. A line counts when it is in state A, its
                        // medium row has Tipo T and it has no preauthorization.
                        NUM_PAGOS_TARJETA = 0;
                        AMMOUNT = 0;

                        for (sdTicketPago tPA : cCobroRapido.this.TICKET.GetPagosTicket()) {
                            if (pBasics.isEquals("A", tPA.getEstado())) {
                                ContentValues CV = cTicket.GetMedioPagoByCodigo(tPA.getMedioPago());
                                if (CV != null) {
                                    if (pBasics.isEquals("T", CV.getAsString("Tipo")) && !pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH())) {
                                        AMMOUNT = AMMOUNT + tPA.getTotalRecibido();
                                        NUM_PAGOS_TARJETA++;
                                    }
                                }
                            }
                        }

                        // Without a terminal device, or with no card amount, no card line is
                        // charged and the sale goes straight to numbering and saving.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            if (dDevices.LoadDeviceTEF() == null) {
                                doFinalizarPostTef(ELVALE, null);
                            } else {
                                if (AMMOUNT != 0) {
                                    CobroTef(cCobroRapido.this.Pagado, ELVALE);
                                } else {
                                    doFinalizarPostTef(ELVALE, null);
                                }
                            }
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dDevices.LoadDeviceTEF() == null) {
                                        doFinalizarPostTef(ELVALE, null);
                                    } else {
                                        if (AMMOUNT != 0) {
                                            CobroTef(cCobroRapido.this.Pagado, ELVALE);
                                        } else {
                                            doFinalizarPostTef(ELVALE, null);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Fiscal device not OK: the sale stops with the payment lines as they are,
                        // and the listener gets false.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                            CobroRapidoListener(false);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                    CobroRapidoListener(false);
                                }
                            });

                        }
                    }
                }
            });
		}
	}

	/**
	 * Runs after all card charges. It adds any extra tip found at the terminal, marks the ticket
	 * paid, then fetches a fiscal number for a sale or an amendment number for a negative total
	 * before handing over to continueFinalizar. With RECOBRO it skips numbering and passes number
	 * 0.
	 */
	protected void doFinalizarPostTef(sdTicketPago ELVALE,cTicket.PaymentStructCommon paymentinfo)
	{
		// The preview is frozen before the ticket is changed below.
		if (this.CTICKETPREVIEW != null) this.CTICKETPREVIEW.FreezeView();

		// Extra tip goes to the first active tip line when one exists: a tip line of 2 plus 1.50
		// extra becomes 3.50 in all three amount fields. Otherwise a new line uses the first tip
		// medium. Nothing is added when no tip medium is configured.
		if (ANYADIR_GRATUITY != 0) {
			sdTicketPago TPTIP = getTipsEnteredPagoLinea(this.TICKET);

			if (TPTIP != null) {
				TPTIP.setTotalRecibido(Float.valueOf(TPTIP.getTotalRecibido() + (float)ANYADIR_GRATUITY));
				TPTIP.setImporte(Float.valueOf(TPTIP.getImporte() + (float)ANYADIR_GRATUITY));
				TPTIP.setImporteDivisa(Float.valueOf(TPTIP.getImporteDivisa() + (float)ANYADIR_GRATUITY));
			} else {
				ContentValues CVP = cTicket.GetFirstPropina();

				if (CVP != null)
				{
					sdTicketPago TP = this.TICKET.AddLineaPago();
					TP.setEstado("A");
					TP.setMedioPago(CVP.getAsString("Codigo"));
					TP.setMedioPago_Nombre(CVP.getAsString("Nombre"));
					TP.setMedioPago_Imagen(CVP.getAsByteArray("Imagen"));
					SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
					TP.setTotalRecibido(Float.valueOf((float)ANYADIR_GRATUITY));
					TP.setFechaCreacion(postFormater.format(new Date()));
					TP.setUsuarioCreacion(cMain.USUARIO);
					TP.setImporte(Float.valueOf((float)ANYADIR_GRATUITY));
					TP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

					String DivisaActual = "1";
					TP.setDivisa(DivisaActual);
					TP.setImporteDivisa(Float.valueOf((float)ANYADIR_GRATUITY));
				}
			}
		}

		// Header state A is set before numbering. A Belgian fiscalization failure later sets it
		// back to P.
		this.TICKET.GetCabecera().setEstado("A");

		String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		if (!pBasics.isNotNullAndEmpty(CAJA)) {
		}

		if (!RECOBRO) {
			// Zero counts as a sale. Only negative totals are numbered as amendments and get
			// header type A.
			if (this.TICKET.GetCabecera().getImporte() >= 0) {
				cDBTicket.cCommGetNextFiscal cCommInstance = new cDBTicket.cCommGetNextFiscal();

				cDBTicket.cCommGetNextFiscalData DATA = new cDBTicket.cCommGetNextFiscalData();
				DATA.TRAINING = cMain.TRAINING;

				//Aqui pasamos la caja que genera el ticket
				DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

				cCommInstance.setOnNextFiscalListener(new cDBTicket.cCommGetNextFiscal.OnNextFiscalListener() {
					@Override
					public void onNextFiscalReceived(Boolean resultado, Integer next) {
						continueFinalizar(ELVALE, resultado, next,paymentinfo);
					}
				});

				// Asynchronous: continueFinalizar runs from the listener, so nothing after this
				// call can rely on the fiscal number.
				cCommInstance.execute(DATA);
			} else {

				cDBTicket.cCommGetNextAmmend cCommInstance = new cDBTicket.cCommGetNextAmmend();

				cDBTicket.cCommGetNextAmmendData DATA = new cDBTicket.cCommGetNextAmmendData();
				DATA.TRAINING = cMain.TRAINING;

				//Aqui pasamos la caja que genera el ticket
				DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

				cCommInstance.setOnNextAmmendListener(new cDBTicket.cCommGetNextAmmend.OnNextAmmendListener() {
					@Override
					public void onNextAmmendReceived(Boolean resultado, Integer next) {
						// Type A is set before continueFinalizar, so the copy made there already
						// carries it.
						TICKET.GetCabecera().setTipo("A");

						continueFinalizar(ELVALE, resultado, next,paymentinfo);
					}
				});

				cCommInstance.execute(DATA);
			}
		}
		else
		{
			// resultado is passed as true; continueFinalizar only forwards it.
			continueFinalizar(ELVALE,true,0,paymentinfo);
		}

	}

	/**
	 * Completes the header, adds a change line when overpaid, prints or sends the voucher and
	 * marks redeemed vouchers as used. It then copies the ticket into TICKETGUARDAR, which is the
	 * copy that gets fiscalized and saved. Returns true once the next step has started, and false
	 * only when Belgian fiscalization throws IOException.
	 */
	protected boolean continueFinalizar(sdTicketPago ELVALE, Boolean resultado, Integer next,cTicket.PaymentStructCommon paymentinfo)
	{
		// Freeze is paired with UnFreezeNoRecalc further down, and every change in between is made
		// while frozen.
		this.TICKET.Freeze();
		SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");

		if (!RECOBRO) {
			// An existing non-zero fiscal number is kept; null or zero takes next. A ticket
			// already numbered 153 keeps 153.
			if (this.TICKET.GetCabecera().getNumfiscal() != null) {
				if (this.TICKET.GetCabecera().getNumfiscal().intValue() == 0) {
					this.TICKET.GetCabecera().setNumfiscal(next);
				}
			} else {
				this.TICKET.GetCabecera().setNumfiscal(next);
			}

			this.TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
			this.TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
			this.TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
			this.TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));
		}

		// Change case: a line in state R is added with the last cash medium, or the first medium
		// when there is none. Its amount is total minus received, which is negative: a total of
		// 17.50 paid with 20 gives −2.50.
		if(cTicket.CalcularCambio(this.TICKET)>0) {
			// This local shadows the Pagado field and is recomputed from the lines, so the change
			// line does not depend on the field's running total.
			float Pagado = 0;

			for (sdTicketPago tPA : this.TICKET.GetPagosTicket()) {
				if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T")) {
					Pagado += tPA.getTotalRecibido();
				}
			}

			sdTicketPago TP = TICKET.AddLineaPago();
			TP.setEstado("");
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			VACT.setIsReadOnly(true);
			VACT.setQuery("SELECT * from tm_MediosPago");
			VACT.ActivateDataConnection();

			Cursor THECURSOR = null;

			THECURSOR = VACT.GetCursor().getCursor();
			THECURSOR.moveToFirst();

			while (!THECURSOR.isAfterLast())
			{
				if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null && THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("C"))
				{
					TP.setEstado("R");
					TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
					TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
					TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
				}
				THECURSOR.moveToNext();
			}
			if (TP.getEstado().equals("")) {
				THECURSOR.moveToFirst();
				if (!THECURSOR.isAfterLast()) {
					TP.setEstado("R");
					TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
					TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
					TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));

				}
			}
			if (THECURSOR != null) {
				THECURSOR.close();
			}
			VACT.CloseDataConnection();
			VACT.Destroy();

			TP.setTotalRecibido(this.TICKET.GetCabecera().getImporte() - Pagado);
			TP.setFechaCreacion(postFormater.format(new Date()));
			TP.setUsuarioCreacion(cMain.USUARIO);
			TP.setImporte(this.TICKET.GetCabecera().getImporte() - Pagado);
			TP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

			String DivisaActual = "1";
			TP.setDivisa(DivisaActual);
			TP.setImporteDivisa(Float.valueOf(0));
		}
		// Lines already closed (state T) get the current register as collection register.
		for (sdTicketPago TPP : this.TICKET.GetPagosTicket()) {
			if (TPP.getEstado().equals("T")) TPP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
		}
		// With a printer device configured, the voucher is printed here. Otherwise the two remote
		// connection kinds send it through cCommValeTicket, local connections print it, and other
		// kinds do nothing.
		if(ELVALE!=null)
		{
			try {
				if (dDevices.IsDeviceConfiguredPRT())
					cPrintParser.PrintVale(cTicket.getzTicket(), this.TICKET, ELVALE);
				else {
					switch (cCore.ConnectionKind) {
						case siodroid:
						case sioges: {
							cDBTicket.cCommValeTicket cCommValeInstance = new cDBTicket.cCommValeTicket();
	
							cDBTicket.cCommValeTicketData DATA = new cDBTicket.cCommValeTicketData();
	
							DATA.TRAINING 	= cMain.TRAINING;
							DATA.TICKET 	= TICKET;
							DATA.PAGO 		= ELVALE;
	
							cCommValeInstance.execute(DATA);
						}
						break;
						case local:
							cPrintParser.PrintVale(cTicket.getzTicket(), this.TICKET, ELVALE);
							break;
						default:
							break;
					}
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}

		}
		// Each redeemed voucher code on a line not in state D is split into one character of type,
		// two of register and the rest as number. "3", "01" and "000123" give type 3, register 01
		// and code 123. The code needs at least three characters, and the type and number must
		// parse as integers.
		for(sdTicketPago PAGOS:this.TICKET.GetPagosTicket()) {
			if (pBasics.isNotNullAndEmpty(PAGOS.getVale()) && !PAGOS.getEstado().equals("D")) {
				String NTIPO = PAGOS.getVale().substring(0,1);
				String NCAJA = PAGOS.getVale().substring(1,3);
				String NFACTURA = PAGOS.getVale().substring(3);

				cDBTicket.cCommSetValeUsadoData VUD = new cDBTicket.cCommSetValeUsadoData();

				VUD.TRAINING = cMain.TRAINING;
				VUD.TIPO = Integer.valueOf(NTIPO);
				VUD.CAJA = NCAJA;
				VUD.CODIGO = Integer.valueOf(NFACTURA);

				cDBTicket.cCommSetValeUsado cVUD = new cDBTicket.cCommSetValeUsado();

				cVUD.execute(VUD);
			}
		}

		this.TICKET.UnFreezeNoRecalc();

		// Fiscalization, saving, printing and email all use this snapshot rather than TICKET.
		final sdTicket TICKETGUARDAR = new sdTicket();
		cTicket.getzTicket().DuplicarTicketCompleto(this.TICKET, TICKETGUARDAR);

		// Belgian engine only: the ticket is fiscalized before saving. The sign of the total tells
		// sales from refunds, with zero counting as a sale.
		if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
		{
			try
			{
                cPrintParser.FiscalKindEnum KIND;

                if (TICKETGUARDAR.GetCabecera().getImporte() >= 0)
                {
                    KIND = cPrintParser.FiscalKindEnum.NormalSale;
                }
                else
                {
                    KIND = cPrintParser.FiscalKindEnum.NormalRefund;
                }

                Log.d("cCobroRapido", "Antes de cPrintParser.FiscalizeTicket: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                cPrintParser.FiscalizeTicket(TICKETGUARDAR, KIND, new cPrintParser.OnFiscalizeListener()
				{
					@Override
					public void onFinished(Transmission.Status status)
					{
                        Log.v("cCobroRapido", "cPrintParser.FiscalizeTicket returned onFinished status.");
						// Failure undoes the numbering on both copies and sets the state back to
						// P. RollbackFiscalNumber runs before the fields are cleared because it
						// reads the register and number from the header. The listener then gets
						// false.
						if (status!=Transmission.Status.OK && status!=Transmission.Status.WARNING)
						{
							if (Looper.myLooper() == Looper.getMainLooper())
							{
								pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
								TICKETGUARDAR.GetCabecera().setEstado("P");
								cTicket.getzTicket().RollbackFiscalNumber(TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal());
								TICKETGUARDAR.GetCabecera().setCajaFiscal("");
								TICKETGUARDAR.GetCabecera().setNumfiscal(null);
								TICKETGUARDAR.GetCabecera().setFechaCobro("");
								TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
								TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");
								TICKET.GetCabecera().setEstado("P");
								TICKET.GetCabecera().setCajaFiscal("");
								TICKET.GetCabecera().setNumfiscal(null);
								TICKET.GetCabecera().setFechaCobro("");
								TICKET.GetCabecera().setUsuarioCobro("");
								TICKET.GetCabecera().setUsuarioCobro_Nombre("");
								CobroRapidoListener(false);
							}
							else
							{
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run()
									{
										pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
										TICKETGUARDAR.GetCabecera().setEstado("P");
										cTicket.getzTicket().RollbackFiscalNumber(TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal());
										TICKETGUARDAR.GetCabecera().setCajaFiscal("");
										TICKETGUARDAR.GetCabecera().setNumfiscal(null);
										TICKETGUARDAR.GetCabecera().setFechaCobro("");
										TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
										TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");
										TICKET.GetCabecera().setEstado("P");
										TICKET.GetCabecera().setCajaFiscal("");
										TICKET.GetCabecera().setNumfiscal(null);
										TICKET.GetCabecera().setFechaCobro("");
										TICKET.GetCabecera().setUsuarioCobro("");
										TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										CobroRapidoListener(false);
									}
								});
							}
						}
						else
						{
							// On OK or WARNING a toast reports the result, shown longer for
							// WARNING, and saving continues with the same arguments.
							if (Looper.myLooper() == Looper.getMainLooper())
							{
								if (status == Transmission.Status.OK)
									Toast.makeText(context, cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_OK"), Toast.LENGTH_SHORT).show();
								if (status == Transmission.Status.WARNING)
									Toast.makeText(context, cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"), Toast.LENGTH_LONG).show();

                                Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                continueFinalizarPostFiscal(ELVALE, resultado, next,paymentinfo,TICKETGUARDAR);
							}
							else
							{
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
                                        if (status == Transmission.Status.OK)
                                            Toast.makeText(context, cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_OK"), Toast.LENGTH_SHORT).show();
                                        if (status == Transmission.Status.WARNING)
                                            Toast.makeText(context, cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"), Toast.LENGTH_LONG).show();

                                        Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                        continueFinalizarPostFiscal(ELVALE, resultado, next,paymentinfo,TICKETGUARDAR);
									}
								});
							}
						}
					}
				});

				// true means fiscalization has started; the outcome arrives later through the
				// listener.
				return true;
			}
			catch(IOException e)
			{
				CobroRapidoListener(false);
				return false;
			}
		}

		return continueFinalizarPostFiscal(ELVALE,resultado,next,paymentinfo,TICKETGUARDAR);
	}

	/**
	 * True when any line in state A or T uses a medium of type P. It scans the whole list rather
	 * than stopping at the first match.
	 */
	public boolean isTipsEntered(sdTicket ticket)
	{		
		boolean hayPropina = false;
		for (sdTicketPago tPA : ticket.GetPagosTicket()) {
			if (pBasics.isEquals("A", tPA.getEstado()) || pBasics.isEquals("T", tPA.getEstado())) {
				if (pBasics.isEquals("P", cTicket.getTipoMedio(tPA.getMedioPago()))) {
					hayPropina = true;
				}
			}
		}
		
		return hayPropina;		
	}
	
	/**
	 * First active (A or T) tip line, or null. doFinalizarPostTef adds the extra terminal tip to
	 * it.
	 */
	public sdTicketPago getTipsEnteredPagoLinea(sdTicket ticket)
	{
		for (sdTicketPago PAGO : ticket.GetPagosTicket()) {
			if (pBasics.isEquals("A", PAGO.getEstado()) || pBasics.isEquals("T", PAGO.getEstado())) {
				if (pBasics.isEquals("P", cTicket.getTipoMedio(PAGO.getMedioPago()))) {
					return PAGO;
				}
			}
		}
		
		return null;		
	}

	
	/**
	 * Tips are enabled when CLNT TIPS_ACTIVATED is S and either TIPS_SOLOMESAS is N or the ticket
	 * has a zone. Activated, table-only and an empty zone gives false.
	 */
	public boolean isTipsEnabled(sdTicket ticket) 
	{
		boolean ACTIVADO = false;
		
		String ACTIVADO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
		String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
		
		if (pBasics.isEquals("S", ACTIVADO_ANTERIOR)) {
			if (pBasics.isEquals("N", MESAS_ANTERIOR)) {
				ACTIVADO = true;
			} else {
				if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona())) {
					ACTIVADO = true;
				}
			}
		}
		
		return (ACTIVADO);
	}
	
	/**
	 * Saves the snapshot through cCommSaveTicket and does the printing, drawer, email and export
	 * work in the completion callback. On the voucher-email path the listener is called from the
	 * email handler's onSafe instead of at the end.
	 */
	protected boolean continueFinalizarPostFiscal(sdTicketPago ELVALE, Boolean resultado, Integer next,cTicket.PaymentStructCommon paymentinfo, final sdTicket TICKETGUARDAR)
	{
        Log.v("cCobroRapido", "continueFinalizarPostFiscal CALLED");
		cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

		cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();

		DATA.TRAINING = cMain.TRAINING;
		DATA.TICKET = TICKETGUARDAR;
		// The save itself prints only when printing is active, no printer device is configured and
		// the client accepts printed tickets. With RECOBRO, PRINT is left unset.
		if (!RECOBRO) {
			if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.IsDeviceConfiguredPRT()) {
				if (ticketMustPrint()) {
					DATA.PRINT = true;
				} else {
					DATA.PRINT = false;
				}
			} else {
				DATA.PRINT = false;
			}
		}
		cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                if (!RECOBRO)
                {
                    // With a printer device this code prints. Without one it only opens the
                    // drawer, since the save already asked for printing.
                    if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S"))
                    {                	
						if (ticketMustPrint()) {

                            try {
                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    DRA_OpenDrawer();
                                    // FORMATO selects the print template and falls back to 1 when
                                    // empty.
                                    int iFormato = cCommon.isNotNullAndEmpty(sFormato) ? Integer.parseInt(sFormato) : 1;
                                    if (paymentinfo == null) {
                                        if (cCommon.isNotNullAndEmpty(sFormato))
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(sFormato), true);
                                        else
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1, true);
                                        cTicket.getzTicket().IncNumImpresiones(TICKETGUARDAR.GetCabecera().getCaja(), TICKETGUARDAR.GetCabecera().getNumticket());
                                    } else {
                                        // With card payments, the terminal's voucher mode decides.
                                        // Embedded prints the ticket twice, each time followed by
                                        // the merchant copy and then the cardholder copy. Any
                                        // other mode prints the ticket once with the payment flag.
                                        if (NUM_PAGOS_TARJETA >= 1) {

                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() != pEnum.printVoucherEnum.Embedded)
                                            {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, true, paymentinfo != null);
                                                cTicket.getzTicket().IncNumImpresiones(TICKETGUARDAR.GetCabecera().getCaja(), TICKETGUARDAR.GetCabecera().getNumticket());
                                            }

                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() == pEnum.printVoucherEnum.Embedded)
                                            {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, false, paymentinfo != null);
                                                cTicket.getzTicket().IncNumImpresiones(TICKETGUARDAR.GetCabecera().getCaja(), TICKETGUARDAR.GetCabecera().getNumticket());

                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.merchantCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, false, paymentinfo != null);
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.cardholderCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                            }
                                        }
                                        else
                                        {
                                            if (cCommon.isNotNullAndEmpty(sFormato))
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(sFormato), true);
                                            else
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1, true);
                                            cTicket.getzTicket().IncNumImpresiones(TICKETGUARDAR.GetCabecera().getCaja(), TICKETGUARDAR.GetCabecera().getNumticket());
                                        }
                                    }

                                    // Standalone terminals get the voucher printed separately
                                    if (paymentinfo != null) {
                                        if (dDevices.LoadDeviceTEF() != null) {
                                            if (NUM_PAGOS_TARJETA <= 1 && cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() == pEnum.printVoucherEnum.Standalone) {
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                            }
                                        }
                                    }
                                } else {
                                    DRA_OpenDrawer();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
						}
                    }
                    else
                    {                  	
						// Printing inactive: the drawer still opens. A standalone voucher is
						// printed only when mEXPY asks for it, there is at least one card payment
						// and a printer device exists.
						DRA_OpenDrawer();
						if (paymentinfo != null && mEXPY != null) {
							if (NUM_PAGOS_TARJETA >= 1 && mEXPY.mustPrintVoucher() == pEnum.printVoucherEnum.Standalone && dDevices.IsDeviceConfiguredPRT() ) {
								try {
									cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
                    }
					// Remembered as the last charged ticket for use elsewhere in the app.
					cMain.LastCobroCaja = TICKETGUARDAR.GetCabecera().getCaja();
					cMain.LastCobroCodigo = TICKETGUARDAR.GetCabecera().getNumticket();

					// Emailed only if the client has an address and SendEmail is A. The body is
					// the text of every template item without an image, one per line. The subject
					// is the trade name, the localized subject and fiscal register/number.
					String emadress = ticketMustEmail();
					if(pBasics.isNotNullAndEmpty(emadress)) {
						String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");

						try {
							ArrayList<TemplateManager.TemplateCreatedItem> ALT;

							if (cCommon.isNotNullAndEmpty(sFormato))
								ALT = cTicket.getzTicket().PreviewTicket(TICKETGUARDAR, Integer.parseInt(sFormato), false, 0);
							else {
								ALT = cTicket.getzTicket().PreviewTicket(TICKETGUARDAR, 1, false, 0);
							}

							ArrayList<String> AL = new ArrayList<String>();
							String CAD_F = "";
							for (TemplateManager.TemplateCreatedItem TCI : ALT) {
								if (TCI._Image == null) {
									AL.add(TCI._AccessText.getText());
									CAD_F += TCI._AccessText.getText() + "\n";
								}
							}
							gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
							gds_Empresa.setConnectionId("main");
							gds_Empresa.setQuery("SELECT * from t0_Empresa");
							gds_Empresa.ActivateDataConnection();
							Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();


							// With no company row, the trade name prefix is left out of the
							// subject.
							if (CurrentEmpresa.getCount() > 0)
								CurrentEmpresa.moveToFirst();
							else {
								CurrentEmpresa = null;
							}

							String EMPRESA = "";
							if (CurrentEmpresa != null)
								EMPRESA = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")) + " - ";
							EMPRESA += cCommon.getLanguageString(R.string.SubjectEmailTicket) + " ";
							EMPRESA += TICKETGUARDAR.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(TICKETGUARDAR.GetCabecera().getNumfiscal().doubleValue());

							if (gds_Empresa != null) {
								gds_Empresa.CloseDataConnection();
								gds_Empresa.Destroy();
							}
							((cSiodroidActivity) context).SendEmailFileAttach(emadress, EMPRESA, CAD_F, (cSiodroidActivity.OnSendEmailSafeHandler) null);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Envio a maquina autoventa
					cTicket.getzTicket().SendVendingMachine(TICKETGUARDAR);		
					
					// Voucher email: when mEXPY asks for it, the voucher text is emailed and the
					// method returns early. The export and the final listener call then run in
					// onSafe.
					if (paymentinfo != null && mEXPY != null) {
						if (mEXPY.mustEmailVoucher()) {
							try {
								cTicket.PaymentStructCommon PSC = new cTicket.PaymentStructCommon();
								cTicket.DuplicateInfoPayment(paymentinfo, PSC);

								ArrayList<TemplateManager.TemplateCreatedItem> ALT;
								
								ALT = cTicket.getzTicket().PreviewVoucher(TICKETGUARDAR, PSC);

								ArrayList<String> AL = new ArrayList<String>();
								String CAD_F = "";
								for (TemplateManager.TemplateCreatedItem TCI : ALT) {
									if (TCI._Image == null) {
										AL.add(TCI._AccessText.getText());
										CAD_F += TCI._AccessText.getText() + "\n";
									}
								}
								gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
								gds_Empresa.setConnectionId("main");
								gds_Empresa.setQuery("SELECT * from t0_Empresa");
								gds_Empresa.ActivateDataConnection();
								Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();


								if (CurrentEmpresa.getCount() > 0)
									CurrentEmpresa.moveToFirst();
								else {
									CurrentEmpresa = null;
								}

								String EMPRESA = "";
								if (CurrentEmpresa != null)
									EMPRESA = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")) + " - ";
								EMPRESA += cCommon.getLanguageString("SubjectEmailPayment") + " ";
								EMPRESA += PSC.referenceNumber;

								if (gds_Empresa != null) {
									gds_Empresa.CloseDataConnection();
									gds_Empresa.Destroy();
								}

								// SendEmailFileAttach receives an empty address for the voucher
								// email.
								emadress = "";
								((cSiodroidActivity) context).SendEmailFileAttach(emadress, EMPRESA, CAD_F, new cSiodroidActivity.OnSendEmailSafeHandler() {
									@Override
									public void onSafe() {
	                                    // onSafe repeats the export step below and posts to the
	                                    // main thread when needed, because it shows toasts.
	                                    if (Looper.myLooper() == Looper.getMainLooper())
	                                    {
	                                        if (cExporterDevoluiva.isActive() && TICKETGUARDAR != null && TICKETGUARDAR.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null)
	                                        {
	                                            cExporterDevoluiva DEVOLUIVA = new cExporterDevoluiva();
	                                            String RES = DEVOLUIVA.ParseTicketToXML(TICKETGUARDAR);

	                                            if(RES==null) {
	                                                Toast.makeText(context, "ERROR PROCESANDO XML DEVOLUIVA", Toast.LENGTH_LONG).show();
	                                            } else {
	                                                Toast.makeText(context, "XML DEVOLUIVA GENERADO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
	//-Creamos el archivo con los parametros(prefijo, sufijo, directorio donde crear el archivo).
	//-Escribimos en un archivo el contenido que obtenemos al parsear el Ticket a XML.
	                                                try {
	                                                    File F = File.createTempFile("devoluiva",".xml", new File("/mnt/sdcard/"));
	                                                    try {
	                                                        FileOutputStream outputStream = new FileOutputStream(F);
	                                                        outputStream.write(RES.getBytes());
	                                                        outputStream.close();
	                                                    } catch (Exception e) {
	                                                        e.printStackTrace();
	                                                    }

	                                                } catch (IOException e1) {
	                                                    e1.printStackTrace();
	                                                }
	                                            }
	                                        }
	                                        CobroRapidoListener(true);
	                                    } else {
	                                        Handler mainHandler = new Handler(Looper.getMainLooper());
	                                        mainHandler.post(new Runnable() {
	                                            @Override
	                                            public void run() {
	                                                if (cExporterDevoluiva.isActive()
	                                                        && TICKETGUARDAR != null
	                                                        && TICKETGUARDAR.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
	                                                    cExporterDevoluiva DEVOLUIVA = new cExporterDevoluiva();
	                                                    String RES = DEVOLUIVA.ParseTicketToXML(TICKETGUARDAR);

	                                                    if (RES == null) {
	                                                        Toast.makeText(context, "ERROR PROCESANDO XML DEVOLUIVA", Toast.LENGTH_LONG).show();
	                                                    } else {
	                                                        Toast.makeText(context, "XML DEVOLUIVA GENERADO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
	//-Creamos el archivo con los parametros(prefijo, sufijo, directorio donde crear el archivo).
	//-Escribimos en un archivo el contenido que obtenemos al parsear el Ticket a XML.
	                                                        try {
	                                                            File F = File.createTempFile("devoluiva", ".xml", new File("/mnt/sdcard/"));
	                                                            try {
	                                                                FileOutputStream outputStream = new FileOutputStream(F);
	                                                                outputStream.write(RES.getBytes());
	                                                                outputStream.close();
	                                                            } catch (Exception e) {
	                                                                e.printStackTrace();
	                                                            }
	                                                        } catch (IOException e1) {
	                                                            e1.printStackTrace();
	                                                        }
	                                                    }
	                                                }
	                                                CobroRapidoListener(true);
	                                            }
	                                        });
	                                    }
									}
								});
								// Returning here keeps the export and listener call from running
								// twice, since onSafe already does both.
								return;

							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// When the exporter is active and the ticket carries the customer extra info
					// it needs, the ticket is written as XML to a new temporary file on external
					// storage. A null result only shows an error toast, and the sale still reports
					// success.
					if (cExporterDevoluiva.isActive() && TICKETGUARDAR != null && TICKETGUARDAR.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null)
	                {
	                    cExporterDevoluiva DEVOLUIVA = new cExporterDevoluiva();
	                    String RES = DEVOLUIVA.ParseTicketToXML(TICKETGUARDAR);

	                    if(RES==null) {
	                        Toast.makeText(context, "ERROR PROCESANDO XML DEVOLUIVA", Toast.LENGTH_LONG).show();
	                    } else {
	                        Toast.makeText(context, "XML DEVOLUIVA GENERADO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
	//-Creamos el archivo con los parametros(prefijo, sufijo, directorio donde crear el archivo).
	//-Escribimos en un archivo el contenido que obtenemos al parsear el Ticket a XML.
	                        try {
	                            File F = File.createTempFile("devoluiva",".xml", new File("/mnt/sdcard/"));
	                            try {
									FileOutputStream outputStream = new FileOutputStream(F);
									outputStream.write(RES.getBytes());
									outputStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
	                          
	                        } catch (IOException e1) {
	                            e1.printStackTrace();
	                        }
	                    }
					}
	                CobroRapidoListener(true);
                }
                else
                {
                	CobroRapidoListener(true);
                }
			}
		});
		cCommInstance.execute(DATA);

		return true;
	}
	
	public boolean ticketMustPrint()
	{
		boolean MUST_PRINT = true;
		if((this.TICKET!=null) && pBasics.isNotNullAndEmpty(this.TICKET.GetCabecera().getCliente())) { 
			ContentValues CV_CLIENTE = cTicket.GetClienteByCodigo(this.TICKET.GetCabecera().getCliente());
			
			if(CV_CLIENTE != null) {
				if (pBasics.isEquals(CV_CLIENTE.getAsString("PrintTicket"), "I")) {
					MUST_PRINT = false;
				}
			}
		}
		
		return (MUST_PRINT);
	}
	
	/**
	 * Returns the client's address when SendEmail is A and Email is set, otherwise null.
	 */
	public String ticketMustEmail()
	{
		String MUST_EMAIL = null;
		if((this.TICKET!=null) && pBasics.isNotNullAndEmpty(this.TICKET.GetCabecera().getCliente())) { 
			ContentValues CV_CLIENTE = cTicket.GetClienteByCodigo(this.TICKET.GetCabecera().getCliente());
			if(CV_CLIENTE != null)
				if(pBasics.isNotNullAndEmpty(CV_CLIENTE.getAsString("Email")) && pBasics.isEquals(CV_CLIENTE.getAsString("SendEmail"), "A"))
					MUST_EMAIL = CV_CLIENTE.getAsString("Email"); 
		}
		return (MUST_EMAIL);
	}
	
	
	/**
	 * Starts a card-charging run. It resets the tip counters and ANYADIR_GRATUITY, totals active
	 * tip lines into TOTAL_GRATUITY and counts active card lines without preauthorization into
	 * NUMERO_PAGOS, then hands over to the three-argument form. Two card lines and a tip line of 4
	 * give NUMERO_PAGOS 2 and TOTAL_GRATUITY 4.
	 */
	public void CobroTef(Float Pagado, sdTicketPago ELVALE)
	{
		this.TOTAL_GRATUITY = 0.0;
		this.ACTUAL_GRATUITY = 0.0;
		NUMERO_PAGOS = 0;
		PAGO_ACTUAL = 0;
		ANYADIR_GRATUITY = 0.0;
		
		for (sdTicketPago tPA : this.TICKET.GetPagosTicket()) {
			if (pBasics.isEquals(tPA.getEstado(), "A")) {
				if (pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "P")) {
					this.TOTAL_GRATUITY += tPA.getTotalRecibido();
				}
			}
		}
		
		for (sdTicketPago tPA : this.TICKET.GetPagosTicket()) {
			if (pBasics.isEquals(tPA.getEstado(), "A")) {
				if (pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "T")) {
					if (!pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH())) {
						NUMERO_PAGOS++;
					}
				}
			}
		}
		
		this.CobroTef(Pagado, ELVALE, null);
	}
	
	sdTicketPago LINEA_PAGO_ACTUAL = null;
	Float THE_ENTERED_TIP = 0.0F;
	Float THE_BASE_AMMOUNT = 0.0F;
	/**
	 * One step of the charge loop: it picks the first active card line without preauthorization
	 * and charges it. The payment callbacks call back here, and the loop moves on only once the
	 * charged line's PAYMENT_PREAUTH is non-empty. With no such line, or no terminal, it continues
	 * with doFinalizarPostTef and passes the latest paymentinfo.
	 */
	public void CobroTef(Float Pagado, sdTicketPago ELVALE,cTicket.PaymentStructCommon paymentinfo)
	{

		gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
		if(DeviceTEF != null)
		{
			this.ammount_cobrotef =0;
			LINEA_PAGO_ACTUAL = null;

			for(sdTicketPago tPA: this.TICKET.GetPagosTicket())
			{
				if(pBasics.isEquals(tPA.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "T"))
				{
					if(!pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH()))
					{
						this.ammount_cobrotef = tPA.getTotalRecibido();
						LINEA_PAGO_ACTUAL  = tPA;
						break;
					}
				}
			}

			// Only a positive amount is charged. If the first unpaid card line has zero or less,
			// the loop ends here.
			if(this.ammount_cobrotef>0)
			{
				boolean DOPAYWITHDEVICE = false;
				if (mFastCobroKind == FastCobroKindEnum.CreditCard)
				{
					DOPAYWITHDEVICE = true;
				}
				else
				{
					DOPAYWITHDEVICE = true;
				}
				if (DOPAYWITHDEVICE)
				{
					// The invoice reference is fetched once per instance, and later lines reuse
					// it.
					if(pBasics.isNotNullAndEmpty(NUM_DE_FACTURA))
					{
						_PERSISTENTE_ELVALE = ELVALE;
						_PERSISTENCE_PAGADO = Pagado;
						if (!CobroTefPartial(this.ammount_cobrotef,ELVALE,LINEA_PAGO_ACTUAL)) CobroRapidoListener(false);
					}
					else
					{
						cDBTicket.cCommPrefetchNextFiscal cCommInstance 	= new cDBTicket.cCommPrefetchNextFiscal();

						cDBTicket.cCommGetNextFiscalData DATA = new cDBTicket.cCommGetNextFiscalData();
						DATA.TRAINING = cMain.TRAINING;
						DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");


						// The prefetch asks for an amendment number when the total is negative,
						// the same choice doFinalizarPostTef makes.
						if (this.TICKET.GetCabecera().getImporte() >= 0)
						{
							DATA.ISAMMEND = false;
						}
						else
						{
							DATA.ISAMMEND = true;
						}

						cCommInstance.setOnNextFiscalListener(new cDBTicket.cCommPrefetchNextFiscal.OnNextFiscalListener() {
							@Override
							public void onNextFiscalReceived(Boolean resultado, Integer next) {

								DecimalFormat dFormatCod = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
								// Register 02 and next 15 give "02/" followed by 15 formatted with
								// cCore.dFormat.
								NUM_DE_FACTURA = gsConfigData.GetConfig("CAJA", "CAJA") +"/"+cCore.dFormat.format(next);

								_PERSISTENTE_ELVALE = ELVALE;
								_PERSISTENCE_PAGADO = Pagado;
								if (!CobroTefPartial(ammount_cobrotef,ELVALE,LINEA_PAGO_ACTUAL)) CobroRapidoListener(false);
							}
						});

						cCommInstance.execute(DATA);
					}

				}
				else
				{
					doFinalizarPostTef(ELVALE,paymentinfo);
				}
			}
			else
			{
				doFinalizarPostTef(ELVALE,paymentinfo);
			}
		}
		else
		{
			doFinalizarPostTef(ELVALE,paymentinfo);
		}
	}
	
	 	
	/**
	 * Charges one line on the terminal. The amount is rounded with a factor of 10 to the power of
	 * the currency decimals, which is 100 for two. The two listed device codes are charged
	 * synchronously; any other device goes through a payment exporter whose result arrives in
	 * OEPC_Standard. Returns false for a zero amount or a failed synchronous result, and the
	 * caller then reports failure.
	 */
	private boolean CobroTefPartial(Float Pagado, sdTicketPago ELVALE,sdTicketPago tPago)
	{
		gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
		
		Float ammount = tPago.getTotalRecibido();

    	if(ammount!=0){    

    		double decn = cCore.pow(10,cCore.currencyDecimals);
    		ammount = pBasics.round(ammount, decn);
    		if(!pBasics.isEquals(DeviceTEF.getDeviceModel().getDeviceCode(), "TEF00001") && !pBasics.isEquals(DeviceTEF.getDeviceModel().getDeviceCode(), "TEF00011"))
    		{
    			// Counted here so the tip split can tell when it reaches the last card line.
    			this.PAGO_ACTUAL ++;

            	cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
            	if(SKE!=null)
            	{	
            		SKE.startPaymentProcedure(this.context);

            		Double GRATUITY = null;
            		boolean hayPropina = isTipsEntered(this.TICKET);

            		// The last card payment takes the remainder of the tip
            		if (hayPropina) {
                		// Each earlier charge gets TOTAL/NUMERO rounded, and the last one gets the
                		// remainder. For 10 over three cards, two rounded shares of 10/3 are
                		// followed by 10 minus their sum, so the parts add up exactly.
                		if (this.NUMERO_PAGOS == this.PAGO_ACTUAL) {  
                    		GRATUITY = (this.TOTAL_GRATUITY - this.ACTUAL_GRATUITY);
                    	} else {                	
            				GRATUITY = pBasics.roundd(this.TOTAL_GRATUITY/this.NUMERO_PAGOS,decn);				
            	    		this.ACTUAL_GRATUITY += GRATUITY;				
            			}
            		}

            		SKE.mIncluyePropina = hayPropina;
            		SKE.setOnExporterPaymentCallBack(OEPC_Standard);

            		DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
            		DecimalFormat dFormatLinPago   = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

            		String REF = this.TICKET.GetCabecera().getCaja() + dFormatCodTicket.format(this.TICKET.GetCabecera().getNumticket()) + dFormatLinPago.format(tPago.getLinea());
            		// The tip share is taken out of the line amount and passed separately, so base
            		// plus tip equals the line: a line of 25 with a share of 5 sends 20 and 5.
            		if (GRATUITY != null) ammount = ammount - (float) GRATUITY.doubleValue();
            		SKE.doAutoPayment(this.context, ammount.floatValue(), GRATUITY, -1, cTicket.getzTicket().isTicketOnTable(this.TICKET), REF, tPago);

            	}

            	return (true);

            } else {
	            // Synchronous path: the port is closed and disposed right after the result. Result
	            // 0 marks the line with PAYMENT_PREAUTH N so the next scan skips it, and restarts
	            // through the two-argument CobroTef. −1 and −2 show an error, and any other value
	            // also returns false.
	            int resultado = DeviceTEF.CommitTransaction(ammount,false);
	            DeviceTEF.ClosePort();
	            DeviceTEF.DisposePort();
	            
	            switch(resultado) {
					case 0:				
						pMessage.ShowMessageModal(this.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."), pEnum.MensajeKind.Information);
						tPago.setPAYMENT_PREAUTH("N");
	            		this.CobroTef(Pagado, ELVALE);
	            		return (true);

					case -1:				
						pMessage.ShowMessageModal(this.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Fallo en la comunicación con el dispositivo de cobro."), pEnum.MensajeKind.Alert);
						return (false);

					case -2:				
						pMessage.ShowMessageModal(this.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro NO ACEPTADA."), pEnum.MensajeKind.Error);
						return (false);
				}
        	}
    	}

    	return (false);
		
	}
	
	/**
	 * Resumes after an external terminal result. Success continues finalizing with no payment
	 * info; failure shows the terminal's message and reports false.
	 */
	public void CobroTefContinue(boolean isOK,String noOKMessage)
	{
		if (isOK)
		{
			pMessage.ShowMessageModal(this.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."));
			doFinalizarPostTef(ELVALE_INTERNO,null);
		}
		else
		{
			pMessage.ShowMessageModal(this.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro NO ACEPTADA.") + "\n" + noOKMessage);
			CobroRapidoListener(false);
		}
		
	}
	
	
	/**
	 * Receives the outcome of the whole checkout, with this instance as sender.
	 */
	public interface OnCobroRapidoListener {
		public void onResult(Object sender, boolean resultado); 
	}
	
	public OnCobroRapidoListener onCobroRapidoListener = null;
	
	public void setOnCobroRapidoListener(OnCobroRapidoListener listener) {
    	this.onCobroRapidoListener = listener;
    }
	
	/**
	 * Does nothing when no listener is registered.
	 */
	private void CobroRapidoListener(boolean resultado) {
		if (this.onCobroRapidoListener != null) {
			this.onCobroRapidoListener.onResult(this, resultado);
		}
	}

	/**
	 * Void without undoing a ticket split.
	 */
	void doVoid(boolean single,sdTicketPago tPago)
	{
		this.doVoid(single, tPago, false, null, null);
	}

	/**
	 * Cancels card payments on the terminal one at a time; in batch mode OEPB_VOID calls back here
	 * after each success. When no card payment is left, every line not in state T is removed. Then
	 * ContinuarAction runs, or with isDeshacer the split is undone, diners are restored and
	 * DeshacerAction runs.
	 */
	void doVoid(boolean single,sdTicketPago tPago, boolean isDeshacer,final sdTicket TicketActual,final sdTicket TicketNuevo)
	{
		this.SINGLE_VOID = single;

		if (this.TICKET != null)
		{
			boolean isCreditCard = false;
			sdTicketPago PAGO_SELECTED = null;

            // Batch mode picks the first active line with a PAYMENT_ID whose reference is not yet
            // in voidInfoPayment, so each call handles a new payment.
            if (!single)
            {
                for (sdTicketPago TIE : this.TICKET.GetPagosTicket())
                {
                    if (pBasics.isNotNullAndEmpty(TIE.getPAYMENT_ID()) && pBasics.isEquals("A", TIE.getEstado())) {
                        if (this.voidInfoPayment == null)
                            this.voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();
                        boolean ISINSIDE = false;
                        for (cTicket.zTicket.VoidInfoPayment payment : this.voidInfoPayment) {
                            if (pBasics.isEquals(payment.infopaymentOriginal.referenceNumber, TIE.getPAYMENT_ID())) {
                                ISINSIDE = true;
                            }
                        }

                        if (!ISINSIDE) {
                            cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();
                            VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                            cTicket.GetPaymentInfoFromPago(TIE, VIP.infopaymentOriginal);
                            isCreditCard = true;
                            PAGO_SELECTED = TIE;
                            this.voidInfoPayment.add(VIP);

                            break;
                        }
                    }
                }
            }
            else
            {
                // Single mode voids exactly tPago, which must be non-null here.
                if (this.voidInfoPayment == null) this.voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();
                PAGO_SELECTED = tPago;
                cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();
                VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                cTicket.GetPaymentInfoFromPago(tPago, VIP.infopaymentOriginal);
                isCreditCard = true;
                this.voidInfoPayment.add(VIP);
            }

			// Requires a configured terminal device. The void is sent for amount 0.0 with the
			// original payment data of the most recently added entry.
			if (isCreditCard && this.voidInfoPayment.size() > 0) {
				gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
				cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
				if (SKE != null) {

					SKE.setOnExporterPaymentCallBack(OEPB_VOID);

					DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
					DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

					String REF = this.TICKET.GetCabecera().getCaja() + dFormatCodTicket.format(this.TICKET.GetCabecera().getNumticket()) + dFormatLinPago.format(PAGO_SELECTED.getLinea());
					SKE.doVoid(this.context, 0.0, -1, REF, this.voidInfoPayment.get(voidInfoPayment.size()-1).infopaymentOriginal, PAGO_SELECTED);
				}
			} else {

				// Drop every payment line that is not already closed
				boolean Encontrado = true;
				// Removing while indexing would shift later lines, so each pass removes one line
				// and restarts the scan until a pass finds none. Lines in state T stay, including
				// voided payments and their negative counterparts.
				while (this.TICKET.GetPagosTicket().size() > 0 && Encontrado) {

					Encontrado = false;

					for (int i = 0; i < this.TICKET.GetPagosTicket().size(); i++)
					{
						if (!pBasics.isEquals("T", this.TICKET.GetPagosTicket().get(i).getEstado()))
						{
							this.TICKET.GetPagosTicket().remove(this.TICKET.GetPagosTicket().get(i));
							Encontrado = true;
							break;
						}
					}
				}

                if (!isDeshacer)
                {
                    ContinuarAction();
                }
                else
                {
                    // TicketActual and TicketNuevo must be non-null here. The split is undone
                    // before diners are reset to their original count.
                    cTicket.getzTicket().DeshacerDivision(TicketActual, TicketNuevo);

                    TicketActual.GetCabecera().setComensales(TicketActual.GetCabecera().getComensales_originales());

                    DeshacerAction();
                }
			}
		}
	}
	
	/**
	 * Callback for each card charge. Success takes the terminal's amount plus tip, stores the
	 * payment data, prints the voucher at once when there are several card payments, and continues
	 * the loop. Denied or any other result voids the card payments already made and reports
	 * failure.
	 */
	cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_Standard = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {

		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado,
				String message, int errorcode, cTicket.PaymentStructCommon paymentinfo,sdTicketPago tpago) {
			
			switch(resultado) {
			case Success:

				double THE_GRATUITY = 0;
				cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());
				if(SKE!=null){
					if(pBasics.isNotNullAndEmpty(SKE.GetGratuity(paymentinfo)) ){
						// GetGratuity returns text; an empty value leaves the tip at 0.
						THE_GRATUITY = Double.valueOf(SKE.GetGratuity(paymentinfo));
					}
				}

				// Any difference with the charged amount is kept as an extra tip
				float F1 = Float.valueOf(paymentinfo.transactionAmount) + (float)THE_GRATUITY;
				// The line is 20 and the terminal charged 20 plus 2 tip: F1 is 22,
				// ANYADIR_GRATUITY grows by 2, and the line's three amounts become 22.
				if (F1!=tpago.getImporte().floatValue()) {
					ANYADIR_GRATUITY = ANYADIR_GRATUITY + (F1 - tpago.getImporte());

					tpago.setImporte(F1);
					tpago.setTotalRecibido(F1);
					tpago.setImporteDivisa(F1);
				}
				if (paymentinfo != null)
				{
					cTicket.SaveInfoPaymentToPago(paymentinfo, tpago);
					// Base amount kept for a later post-authorization without tip.
					THE_BASE_AMMOUNT = Float.valueOf(paymentinfo.transactionAmount);
				}
				if (NUM_PAGOS_TARJETA > 1)
				{
					try
					{
						cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,isTipsEntered(TICKET),isTipsEnabled(TICKET));
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// Re-enters the loop with the values saved before the charge.
				CobroTef(_PERSISTENCE_PAGADO,_PERSISTENTE_ELVALE,paymentinfo);
				break;

			case Denied:
				doVoid(false, null);
				CobroRapidoListener(false);
				break;
			default:					
				doVoid(false, null);
				CobroRapidoListener(false);
				break;	
			}
		}
	};
	
	/**
	 * Callback for a charge with a tip entered by the customer. Success adds a tip line of
	 * THE_ENTERED_TIP with the last tip-type medium, register defaulting to 01 and the CLNT DIVISA
	 * currency, then continues. Denied asks whether to finish without a tip. Yes re-authorizes
	 * THE_BASE_AMMOUNT with zero tip through OEPC_ForNoAuthorizedTips; no stores the payment with
	 * flag S and continues.
	 */
	cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {

		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado,
				String message, int errorcode, cTicket.PaymentStructCommon paymentinfo,sdTicketPago tpago) {

			switch(resultado) {
			case Success:

				Cursor THECURSOR = null;
				String CODIGOPAGO_ANTERIOR = "";

				gsGenericDataSource VACT = new gsGenericDataSource(null);
				VACT.setConnectionId("main");
				VACT.setIsReadOnly(true);
				VACT.setQuery("SELECT * from tm_MediosPago");
				VACT.ActivateDataConnection();

				THECURSOR = VACT.GetCursor().getCursor();
				THECURSOR.moveToFirst();
				// The last tip medium wins. With none, the code stays empty and no name or image
				// is set.
				while (!THECURSOR.isAfterLast())
				{
					if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null && THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("P"))
					{
						CODIGOPAGO_ANTERIOR = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
					}
					THECURSOR.moveToNext();
				}
				sdTicketPago TP = TICKET.AddLineaPago();
				ContentValues rowPago = cTicket.GetMedioPagoByCodigo(CODIGOPAGO_ANTERIOR);
				if (rowPago != null) {
					TP.setMedioPago_Nombre(rowPago.getAsString("Nombre"));
					TP.setMedioPago_Imagen(rowPago.getAsByteArray("Imagen"));
				}
				TP.setMedioPago(CODIGOPAGO_ANTERIOR);
				TP.setTotalRecibido(THE_ENTERED_TIP);
				TP.setEstado("A");
				TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
				TP.setUsuarioCreacion(cCore._CodigoUsuario);
				TP.setImporte(THE_ENTERED_TIP);
				String CAJAPAGO = gsConfigData.GetConfig("CAJA", "CAJA");
				if (!pBasics.isNotNullAndEmpty(CAJAPAGO))
				{
					CAJAPAGO = "01";
				}
				TP.setCajaCobro(CAJAPAGO);
				String DivisaActual					= gsConfigData.GetConfig("CLNT", "DIVISA");
				TP.setDivisa(DivisaActual);
				TP.setImporteDivisa(THE_ENTERED_TIP);

				cTicket.SaveInfoPaymentToPago(paymentinfo,tpago);
				if (NUM_PAGOS_TARJETA >1)
				{
					try {
						cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,isTipsEntered(TICKET),isTipsEnabled(TICKET));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE,paymentinfo);
				break;

			case Denied:

				boolean resultadoPregunta = (new pQuestion(cComponentsCommon.getMasterLanguageString("Guardar"), cComponentsCommon.getMasterLanguageString("¿Desea finalizar ahora la transacción sin propina?"), context)).Run();

				if (resultadoPregunta) //Salir sin propina
				{
					gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
					cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());

					if (SKE != null)
					{
						SKE.startPaymentProcedure(context);
						SKE.setOnExporterPaymentCallBack(OEPC_ForNoAuthorizedTips);

						DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
						DecimalFormat dFormatLinPago   = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

						String REF = TICKET.GetCabecera().getCaja() + dFormatCodTicket.format(TICKET.GetCabecera().getNumticket()) + dFormatLinPago.format(tpago.getLinea());
						SKE.doPostAuth(context, THE_BASE_AMMOUNT.floatValue(), 0D, -1, REF, paymentinfo,tpago);
					}
				}
				else
				{
					cTicket.SaveInfoPaymentToPago(paymentinfo, tpago, "S");

					if (NUM_PAGOS_TARJETA >1)
					{
						try
						{
							cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,isTipsEntered(TICKET),isTipsEnabled(TICKET));
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					CobroTef(_PERSISTENCE_PAGADO,_PERSISTENTE_ELVALE,paymentinfo);
					break;
				}
			default:
				break;	
			}
		}
	};
	
	/**
	 * Both outcomes continue the loop; Denied stores the payment with flag S.
	 */
	cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForNoAuthorizedTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {

		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado,
				String message, int errorcode, cTicket.PaymentStructCommon paymentinfo,sdTicketPago tpago) {
			
			switch(resultado) {
			case Success:

				cTicket.SaveInfoPaymentToPago(paymentinfo,tpago);
				if (NUM_PAGOS_TARJETA >1)
				{
					try
					{
						cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,isTipsEntered(TICKET),isTipsEnabled(TICKET));
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				CobroTef(_PERSISTENCE_PAGADO,_PERSISTENTE_ELVALE,paymentinfo);
				break;
				
			case Denied:
				
				cTicket.SaveInfoPaymentToPago(paymentinfo, tpago, "S");
				if (NUM_PAGOS_TARJETA >1)
				{
					try
					{
						cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,isTipsEntered(TICKET),isTipsEnabled(TICKET));
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				CobroTef(_PERSISTENCE_PAGADO,_PERSISTENTE_ELVALE,paymentinfo);
				break;
			default:
				break;	
			}
		}
	};
	
	/**
	 * Callback for each void. Success adds a negative T line mirroring the voided one and marks
	 * the original lines with that reference as T. It prints a void voucher when the terminal's
	 * mode is Never, then starts the next void in batch mode. Denied shows a gateway error and the
	 * chain stops.
	 */
	cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPB_VOID = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {

		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado,
				String message, int errorcode, cTicket.PaymentStructCommon paymentinfo,sdTicketPago tpago) {
			
			// Read before anything changes. It is used as the voucher amount and must parse as a
			// number.
			String stAmmount = tpago.getPAYMENT_AMOUNT();
			
			switch(resultado) {
			case Success:
				
				cTicket.zTicket.VoidInfoPayment VIP = null;				
				for(cTicket.zTicket.VoidInfoPayment vip:voidInfoPayment) {
					if(pBasics.isEquals(vip.infopaymentOriginal.referenceNumber, tpago.getPAYMENT_ID())) {
						VIP = vip;
					}
				}

				sdTicket TicketActual = TICKET;
				if (paymentinfo!=null) 
				{					
					// The amount recorded for the void is the original payment amount from the
					// line.
					paymentinfo.transactionAmount = tpago.getPAYMENT_AMOUNT();
					if (VIP!=null) 
					{
						VIP.infopaymentNew = new cTicket.PaymentStructCommon();
						cTicket.DuplicateInfoPayment(paymentinfo, VIP.infopaymentNew);
						VIP.infopaymentNew.onlyAuth = false;
						
						// Negative line that cancels the voided payment
						sdTicketPago TP = TicketActual.AddLineaPago();
						// Frozen while the mirror line is filled, unfrozen at the end.
						TP.Freeze();
						
						TP.setLinea(Integer.valueOf(TicketActual.GetPagosTicket().size()-1));
						TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
						TP.setUsuarioCreacion(cCore._CodigoUsuario);

						TP.setMedioPago(tpago.getMedioPago());
						ContentValues row = cTicket.GetMedioPagoByCodigo(TP.getMedioPago());
						if (row!=null) {
							TP.setMedioPago_Nombre(row.getAsString("Nombre")); 
							TP.setMedioPago_Imagen(row.getAsByteArray("Imagen"));
						}
						
						// Every amount is negated, so a 25.00 payment gives −25.00 and the pair
						// nets to zero.
						TP.setImporte(-tpago.getImporte());

						TP.setDivisa(tpago.getDivisa());
						TP.setImporteDivisa(-tpago.getImporteDivisa());
						TP.setTotalRecibido(-tpago.getTotalRecibido());
						
						TP.setEstado("T");
						TP.setCajaCobro(tpago.getCajaCobro());
						TP.setCajaParte(null);
						TP.setCodigoParte(0);					
						TP.setVale(tpago.getVale()); 
						
						cTicket.SaveInfoPaymentToPago(VIP.infopaymentNew, TP);
						// PAYMENT_AMOUNT is text, so the sign is prefixed: 25.00 becomes −25.00.
						TP.setPAYMENT_AMOUNT("-" + TP.getPAYMENT_AMOUNT());
						
						TP.UnFreeze();
					}
					
					
				}
				// Closing the original as T keeps it out of the next batch scan and out of the
				// line removal in doVoid.
				for(sdTicketPago TPAGO:TicketActual.GetPagosTicket()) {
					if(pBasics.isEquals(TPAGO.getPAYMENT_ID(), VIP.infopaymentOriginal.referenceNumber)) {
						TPAGO.setEstado("T");
					}
				}
				
				if (dDevices.LoadDeviceTEF() != null)
				{
					cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort());
					if (SKE.mustPrintVoucher() == pEnum.printVoucherEnum.Never) {
						try {				
							cPrintParser.PrintVoucher(cTicket.getzTicket(), TicketActual, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,false,true,false,Double.valueOf(stAmmount).doubleValue());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Batch chaining: the next doVoid finds the next card payment not yet voided, or
				// removes the open lines when none is left.
				if(!SINGLE_VOID) doVoid(false, null);
				break;
			case Denied:
				pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GATEWAY_VOID"), pEnum.MensajeKind.Error);	
				break;
			default:
				break;	
			}
		}
	};

	/**
	 * Called after voiding ends without undoing a split.
	 */
	public interface ContinuarActionHandler {
		void OnContinuar(Object sender);
	}

	/**
	 * Called after voiding ends and a split has been undone.
	 */
	public interface DeshacerActionHandler {
		void OnDeshacer(Object sender);
	}
	
	ContinuarActionHandler onContinuarActionHandler = null;
	
	public void setOnContinuarActionHandler(ContinuarActionHandler listener) {
		this.onContinuarActionHandler = listener;
	}
	
	void ContinuarAction() {
		if (this.onContinuarActionHandler != null) {
			this.onContinuarActionHandler.OnContinuar(this);
		}
	}

	DeshacerActionHandler onDeshacerActionHandler = null;

	public void setOnDeshacerActionHandler(DeshacerActionHandler listener) {
		this.onDeshacerActionHandler = listener;
	}

	void DeshacerAction() {
		if (this.onDeshacerActionHandler != null)
		{
			this.onDeshacerActionHandler.OnDeshacer(this);
		}
	}


    /**
     * Regional check before any charge. In Peru and Germany, a total that reaches the configured
     * threshold needs a client: with a threshold of 700, a total of 750 without a client shows a
     * message and returns false, while 699 passes. A missing threshold shows an error and blocks.
     * Other regions return true, a null ticket false, and the threshold must parse as a float.
     */
    protected boolean isReadyToFinalize()
    {
        boolean PUEDEFINALIZAR = false;

        if (this.TICKET != null)
        {
            // REVISION DE LOS VALORES PARA PERU
            if (cCommon.IsRegionPeru())
            {
                String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_IMPCLI");

                if (!pBasics.isNotNullAndEmpty(VALOR))
                {
                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"), pEnum.MensajeKind.Error);
                }
                else
                {
                    Float V = Float.valueOf(VALOR);
                    if (this.TICKET.GetCabecera().getImporte()>=V) {
                        if (pBasics.isNotNullAndEmpty(this.TICKET.GetCabecera().getCliente())) {
                            PUEDEFINALIZAR = true;
                        } else {
                            pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                        }
                    }
                    else{
                        PUEDEFINALIZAR = true;
                    }
                }
            }
            else if (cCommon.IsRegionGermany())
            {
                String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_IMPCLI");

                if (!pBasics.isNotNullAndEmpty(VALOR))
                {
                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"), pEnum.MensajeKind.Error);
                }
                else
                {
                    Float V = Float.valueOf(VALOR);
                    if (this.TICKET.GetCabecera().getImporte()>=V) {
                        if (pBasics.isNotNullAndEmpty(this.TICKET.GetCabecera().getCliente())) {
                            PUEDEFINALIZAR = true;
                        } else {
                            pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GERMANY_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                        }
                    }
                    else{
                        PUEDEFINALIZAR = true;
                    }
                }
            }
            else
            {
                PUEDEFINALIZAR = true;
            }
        }

        return PUEDEFINALIZAR;
    }
	
	
}
