package com.zenvatix.siodroid.commons.persistence;

/**
 * Discount of a whole ticket, a row of td_DescuentosTicket: a percentage off the lines' total.
 */
public class sdTicketDescuento extends sdRegistro {

	public String getDescuento_Nombre() { return S("Descuento_Nombre"); }
	public void setDescuento_Nombre(String v) { VALORES.put("Descuento_Nombre", v); }
	public void setPorcentaje(Float v) { VALORES.put("Porcentaje", v); }
}
