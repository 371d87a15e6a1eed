package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.util.ArrayList;

/**
 * A ticket in memory: header, lines, discounts and payments. While frozen, edits do not
 * recalculate; UnFreeze recalculates the line totals and the header's Importe, BaseImponible and
 * Impuestos.
 */
public class sdTicket {

	public boolean IsFreezed = false;

	private sdTicketCabecera CABECERA = new sdTicketCabecera();
	private ArrayList<sdTicketLinea> LINEAS = new ArrayList<sdTicketLinea>();
	private ArrayList<sdTicketDescuento> DTOS = new ArrayList<sdTicketDescuento>();
	private ArrayList<sdTicketPago> PAGOS = new ArrayList<sdTicketPago>();

	public sdTicketCabecera GetCabecera() {
		return CABECERA;
	}

	public ArrayList<sdTicketLinea> GetLineasTicket() {
		return LINEAS;
	}

	public ArrayList<sdTicketDescuento> GetDtosTicket() {
		return DTOS;
	}

	public ArrayList<sdTicketPago> GetPagosTicket() {
		return PAGOS;
	}

	public sdTicketPago AddLineaPago() {
		sdTicketPago TP = new sdTicketPago();
		TP.setEstado("");
		PAGOS.add(TP);
		return TP;
	}

	/**
	 * Completes a ticket read from the store with what is not stored: the creator's name.
	 */
	public void Initialize() {
		CABECERA.setUsuarioCreacion_Nombre(cDBUsuarios.getNombreUsuario(CABECERA.getUsuarioCreacion()));
	}

	public void Freeze() {
		IsFreezed = true;
	}

	public void UnFreeze() {
		IsFreezed = false;
		Recalcular();
	}

	public void UnFreezeNoRecalc() {
		IsFreezed = false;
	}

	// Line total = unit price x units; the discounts' percentages come off the sum. The taxes
	// are included in the prices: the base is each line's total without its article's tax.
	private void Recalcular() {
		float BRUTO = 0;
		float BASE = 0;
		for (sdTicketLinea TL : LINEAS) {
			float TOTAL = pBasics.isEquals(TL.getEstado(), "D") ? 0 : Redondear(TL.F0("ImporteArticulo") * TL.F0("Unidades"));
			TL.VALORES.put("ImporteTotal", TOTAL);
			BRUTO += TOTAL;
			BASE += TOTAL / (1 + cCacheImpuestos.getPorcentaje(TL.getCodigoArticulo(), CABECERA.getTipoImpuesto()) / 100);
		}
		float PORCENTAJE = 0;
		for (sdTicketDescuento D : DTOS)
			PORCENTAJE += D.F0("Porcentaje");
		float IMPORTE = Redondear(BRUTO * (1 - PORCENTAJE / 100));
		BASE = Redondear(BASE * (1 - PORCENTAJE / 100));
		CABECERA.VALORES.put("Importe", IMPORTE);
		CABECERA.VALORES.put("BaseImponible", BASE);
		CABECERA.VALORES.put("Impuestos", Redondear(IMPORTE - BASE));
		CABECERA.Importe_Bruto = Redondear(BRUTO);
		CABECERA.Importe_Descuentos = Redondear(BRUTO - IMPORTE);
	}

	static float Redondear(float importe) {
		return Math.round(importe * 100) / 100f;
	}

	// Extra data that travels with the ticket (e.g. DEVOLUIVA_CUSTOMER), not stored
	java.util.HashMap<String, Object> INFOEXTRA = new java.util.HashMap<String, Object>();

	public java.util.Collection<Object> GetInfoExtraTicket() {
		return INFOEXTRA.values();
	}

	public Object GetInfoExtraTicket(String key) {
		return INFOEXTRA.get(key);
	}

	// Held while the lines are walked or changed (cCocina)
	public final Object lineasLockObject = new Object();
}
