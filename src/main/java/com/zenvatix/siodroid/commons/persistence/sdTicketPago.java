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

	// the medium's name and image as shown; PAYMENT_*: the card terminal's reference, amount
	// charged, and a mark once charged
	private String MedioPago_Nombre;
	private byte[] MedioPago_Imagen;
	public boolean IsFreezed = false;

	public String getMedioPago_Nombre() { return MedioPago_Nombre; }
	public void setMedioPago_Nombre(String v) { MedioPago_Nombre = v; }
	public byte[] getMedioPago_Imagen() { return MedioPago_Imagen; }
	public void setMedioPago_Imagen(byte[] v) { MedioPago_Imagen = v; }
	public Float getImporte() { return F("Importe"); }
	public Float getImporteDivisa() { return F("ImporteDivisa"); }
	public void setImporteDivisa(Float v) { VALORES.put("ImporteDivisa", v); }
	public String getDivisa() { return S("Divisa"); }
	public void setDivisa(String v) { VALORES.put("Divisa", v); }
	public String getCajaCobro() { return S("CajaCobro"); }
	public void setCajaCobro(String v) { VALORES.put("CajaCobro", v); }
	public void setCajaParte(String v) { VALORES.put("CajaParte", v); }
	public void setCodigoParte(Integer v) { VALORES.put("CodigoParte", v); }
	public String getPAYMENT_ID() { return S("PAYMENT_ID"); }
	public void setPAYMENT_ID(String v) { VALORES.put("PAYMENT_ID", v); }
	public String getPAYMENT_AMOUNT() { return S("PAYMENT_AMOUNT"); }
	public void setPAYMENT_AMOUNT(String v) { VALORES.put("PAYMENT_AMOUNT", v); }
	public String getPAYMENT_PREAUTH() { return S("PAYMENT_PREAUTH"); }
	public void setPAYMENT_PREAUTH(String v) { VALORES.put("PAYMENT_PREAUTH", v); }

	public void Freeze() { IsFreezed = true; }
	public void UnFreeze() { IsFreezed = false; }
}
