package com.zenvatix.siodroid.commons.persistence;

/**
 * Payment of a ticket, a row of td_CobrosTicket. Estado: "" no medium yet, A active, T closed,
 * D deleted, R change, G added to the amount due. Vale is the code of the voucher the payment
 * uses: type digit, two-character register, number.
 */
public class sdTicketPago extends sdRegistro {

	public Integer getLinea() { return I("Linea"); }
	public void setLinea(Integer v) { VALORES.put("Linea", v); }
	public String getEstado() { return S("Estado"); }
	public void setEstado(String v) { VALORES.put("Estado", v); }
	public String getMedioPago() { return S("MedioPago"); }
	public void setMedioPago(String v) { VALORES.put("MedioPago", v); }
	public Float getTotalRecibido() { return F("TotalRecibido"); }
	public void setTotalRecibido(Float v) { VALORES.put("TotalRecibido", v); }
	public void setImporte(Float v) { VALORES.put("Importe", v); }
	public void setUsuarioCreacion(String v) { VALORES.put("UsuarioCreacion", v); }
	public void setFechaCreacion(String v) { VALORES.put("FechaCreacion", v); }
	public String getVale() { return S("Vale"); }
	public void setVale(String v) { VALORES.put("Vale", v); }
}
