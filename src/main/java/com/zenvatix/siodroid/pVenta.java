package com.zenvatix.siodroid;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cVentaProductosPack;
import com.zenvatix.siodroid.database.cDBTicket;

/**
 * The sale screen: the articles of the catalogue (tm_Articulos), the open ticket and the ticket
 * keypad (cBotoneraTicket). A new ticket is started on opening and after each payment, Park or
 * Descartar. A tapped article is added as a line of one unit. Keys: FastCash pays the ticket in
 * cash, Cash pays the amount typed in the visor (else the total) in cash, and the Tarjeta button
 * pays it so by card, all through cCobroRapido.FinalizarFast; Park saves the ticket and
 * Descartar deletes it; Cocina (also a button) sends the lines not yet sent to the kitchen printers
 * (cCocina). An article with a TipoPack opens the choice of the pack's products. The other keys do
 * nothing here.
 */
public class pVenta extends cSiodroidActivity {

	public sdTicket TICKET;
	cTicketPreview PREVIEW;
	public cBotoneraTicket BOTONERA;
	TextView ESTADO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pVenta";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.Venta);

		LinearLayout ROOT = new LinearLayout(this);
		LinearLayout ARTICULOS = new LinearLayout(this);
		ARTICULOS.setOrientation(LinearLayout.VERTICAL);
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery("SELECT Codigo, Nombre FROM tm_Articulos ORDER BY Nombre", null);
		while (C.moveToNext()) {
			final String CODIGO = C.getString(0);
			Button B = new Button(this);
			B.setText(C.getString(1));
			B.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddArticulo(CODIGO);
				}
			});
			ARTICULOS.addView(B);
		}
		C.close();
		ScrollView SA = new ScrollView(this);
		SA.addView(ARTICULOS);
		ROOT.addView(SA, new LinearLayout.LayoutParams(0, -1, 1));

		LinearLayout CENTRO = new LinearLayout(this);
		CENTRO.setOrientation(LinearLayout.VERTICAL);
		PREVIEW = new cTicketPreview(this);
		ScrollView SP = new ScrollView(this);
		SP.addView(PREVIEW);
		CENTRO.addView(SP, new LinearLayout.LayoutParams(-1, 0, 1));
		ESTADO = new TextView(this);
		CENTRO.addView(ESTADO);
		Button TARJETA = new Button(this);
		TARJETA.setText(cCommon.getLanguageString("Tarjeta"));
		TARJETA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cobrar(BOTONERA.getValueAsFloat(), cCobroRapido.FastCobroKindEnum.CreditCard);
			}
		});
		CENTRO.addView(TARJETA);
		Button COCINA = new Button(this);
		COCINA.setText(cCommon.getLanguageString("Cocina"));
		COCINA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tecla("Cocina");
			}
		});
		CENTRO.addView(COCINA);
		ROOT.addView(CENTRO, new LinearLayout.LayoutParams(0, -1, 2));

		LinearLayout TECLADO = new LinearLayout(this), SUPERIOR = new LinearLayout(this);
		TECLADO.setOrientation(LinearLayout.VERTICAL);
		TECLADO.addView(SUPERIOR);
		ROOT.addView(TECLADO, new LinearLayout.LayoutParams(0, -1, 2));
		setContentView(ROOT);

		BOTONERA = new cBotoneraTicket(this);
		BOTONERA.CreateVisualComponent(TECLADO, this, "*", SUPERIOR);
		BOTONERA.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
			@Override
			public void onKeyPress(String value, gsKeyboardPanelKey key) {
				Tecla(key.getCode());
			}

			@Override
			public void onPageSelected(String oldName, String newName) {
			}
		});
		NuevoTicket();
	}

	void Tecla(String codigo) {
		if (TICKET == null)
			return;
		if (codigo.equals("FastCash"))
			Cobrar(0, cCobroRapido.FastCobroKindEnum.Cash);
		else if (codigo.equals("Cash"))
			Cobrar(BOTONERA.getValueAsFloat(), cCobroRapido.FastCobroKindEnum.Cash);
		else if (codigo.equals("Park")) {
			cDBTicket.cCommSaveTicketData D = new cDBTicket.cCommSaveTicketData();
			D.TRAINING = cMain.TRAINING;
			D.TICKET = TICKET;
			cDBTicket.cCommSaveTicket T = new cDBTicket.cCommSaveTicket();
			T.SetOncCommCompleted(Siguiente);
			T.execute(D);
		} else if (codigo.equals("Descartar")) {
			cDBTicket.cCommDeleteTicketData D = new cDBTicket.cCommDeleteTicketData();
			D.TRAINING = cMain.TRAINING;
			D.CAJA = TICKET.GetCabecera().getCaja();
			D.CODIGO = TICKET.GetCabecera().getNumticket();
			D.USUARIO = cMain.USUARIO;
			cDBTicket.cCommDeleteTicket T = new cDBTicket.cCommDeleteTicket();
			T.SetOncCommCompleted(Siguiente);
			T.execute(D);
		} else if (codigo.equals("Cocina")) {
			try {
				cCocina.PrintTicketCocina(TICKET, true);
				ESTADO.setText(cCommon.getLanguageString("Enviado a cocina"));
			} catch (java.io.IOException e) {
				ESTADO.setText(e.toString());
			}
		}
	}

	// After Park or Descartar, the next ticket
	final cDBTicket.OncCommCompleted Siguiente = new cDBTicket.OncCommCompleted() {
		@Override
		public void onCompleted(syResult result, sdTicket ticket) {
			if (result == syResult.syOK)
				NuevoTicket();
		}
	};

	void NuevoTicket() {
		TICKET = null;
		cDBTicket.cCommCreateTicket T = new cDBTicket.cCommCreateTicket();
		T.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {
			@Override
			public void onNewTicketCreated(syResult result, sdTicket ticket) {
				if (result == syResult.syOK) {
					TICKET = ticket;
					PREVIEW.SetTicket(TICKET);
				}
			}
		});
		cDBTicket.cCommCreateTicketData D = new cDBTicket.cCommCreateTicketData();
		D.TRAINING = cMain.TRAINING;
		D.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		T.execute(D);
	}

	void AddArticulo(String codigo) {
		if (TICKET == null)
			return;
		sdTicketLinea TL = AddArticulo(codigo, null);
		if (pBasics.isNotNullAndEmpty(cTicket.GetArticuloByCodigo(codigo).getAsString("TipoPack")))
			ElegirPack(TL);
	}

	// A line of one unit, numbered, at the tariff's price unless precio is given
	sdTicketLinea AddArticulo(String codigo, Float precio) {
		sdTicketLinea TL = new sdTicketLinea();
		TL.setCodigoArticulo(codigo);
		TL.setUnidades(1f);
		TL.setLinea(TICKET.GetLineasTicket().size() + 1);
		cDBTicket.FillLinea(TL, cMain.TARIFAACTUAL, null, null, precio, TICKET.GetCabecera());
		TICKET.GetLineasTicket().add(TL);
		TICKET.UnFreeze();
		PREVIEW.SetTicket(TICKET);
		return TL;
	}

	// The pack's groups and their products (cVentaProductosPack) in a dialog: each product
	// chosen becomes a line of the pack line (Tipo 3, PerteneceA its Linea), in the pack's price,
	// and the next group follows
	void ElegirPack(final sdTicketLinea pack) {
		final cVentaProductosPack VP = new cVentaProductosPack(this);
		VP.ARTICULO = pack.getCodigoArticulo();
		LinearLayout LP = new LinearLayout(this);
		LP.setOrientation(LinearLayout.VERTICAL);
		VP.CreateVisualComponent(LP, this);
		VP.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
			@Override
			public void onArticuloSelect(String codigo) {
				sdTicketLinea TL = AddArticulo(codigo, 0f);
				TL.setTipo("3");
				TL.setPerteneceA(pack.getLinea());
				PREVIEW.SetTicket(TICKET);
				VP.NextGrupo();
			}

			@Override
			public void onFamiliaSelect(String codigo) {
			}
		});
		VP.ExecuteGrupoSeleccion(0);
		new android.app.AlertDialog.Builder(this).setTitle(pack.getNombre()).setView(LP)
				.setPositiveButton(cCommon.getLanguageString("Aceptar"), null)
				.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(android.content.DialogInterface d) {
						VP.CloseView();
					}
				}).show();
	}

	// importe 0: the ticket's total
	void Cobrar(float importe, cCobroRapido.FastCobroKindEnum kind) {
		if (TICKET == null || TICKET.GetLineasTicket().isEmpty())
			return;
		BOTONERA.clearValue();
		cCobroRapido CR = new cCobroRapido();
		CR.context = this;
		CR.TICKET = TICKET;
		CR.RECOBRO = false;
		CR.CTICKETPREVIEW = PREVIEW;
		CR.DeviceVFD = dDevices.LoadDeviceVFD();
		CR.DeviceDRA = dDevices.LoadDeviceDRA();
		CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
			@Override
			public void onResult(Object sender, boolean resultado) {
				if (resultado) {
					ESTADO.setText(cCommon.getLanguageString("Cobrado") + ": " + TICKET.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(TICKET.GetCabecera().getNumfiscal()));
					NuevoTicket();
					return;
				}
				// the payments not taken stay out of the ticket
				for (int i = TICKET.GetPagosTicket().size() - 1; i >= 0; i--)
					if (!"T".equals(TICKET.GetPagosTicket().get(i).getEstado()))
						TICKET.GetPagosTicket().remove(i);
				ESTADO.setText(cCommon.getLanguageString("No cobrado"));
				PREVIEW.SetTicket(TICKET);
			}
		});
		CR.FinalizarFast(importe, kind);
	}
}
