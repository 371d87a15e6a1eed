package com.zenvatix.siodroid.commons.persistence;

/**
 * Ticket header, a row of td_CabecerasTicket (Codigo is the ticket number within its Caja).
 * Estado: P pending, A paid, d/D deleted. TipoImpuesto: 0 exempt, 1 (or unset) the article's IVA,
 * 2 its IVA2.
 */
public class sdTicketCabecera extends sdRegistro {

	private String UsuarioCreacion_Nombre;
	private byte[] UsuarioCreacion_Foto;

	public String getCaja() { return S("Caja"); }
	public void setCaja(String v) { VALORES.put("Caja", v); }
	public Integer getNumticket() { return I("Codigo"); }
	public void setNumticket(Integer v) { VALORES.put("Codigo", v); }
	public String getEstado() { return S("Estado"); }
	public void setEstado(String v) { VALORES.put("Estado", v); }
	public void setTipo(String v) { VALORES.put("Tipo", v); }
	public void setFechaCreacion(String v) { VALORES.put("FechaCreacion", v); }
	public String getUsuarioCreacion() { return S("UsuarioCreacion"); }
	public void setUsuarioCreacion(String v) { VALORES.put("UsuarioCreacion", v); }
	public String getUsuarioCreacion_Nombre() { return UsuarioCreacion_Nombre; }
	public void setUsuarioCreacion_Nombre(String v) { UsuarioCreacion_Nombre = v; }
	public byte[] getUsuarioCreacion_Foto() { return UsuarioCreacion_Foto; }
	public void setUsuarioCreacion_Foto(byte[] v) { UsuarioCreacion_Foto = v; }
	public String getTarifa() { return S("Tarifa"); }
	public void setTarifa(String v) { VALORES.put("Tarifa", v); }
	public String getZona() { return S("Zona"); }
	public void setZona(String v) { VALORES.put("Zona", v); }
	public String getPuesto() { return S("Puesto"); }
	public void setPuesto(String v) { VALORES.put("Puesto", v); }
	public Integer getComensales() { return I("Comensales"); }
	public void setComensales(Integer v) { VALORES.put("Comensales", v); }
	public Integer getTipoImpuesto() { return I("TipoImpuesto"); }
	public void setTipoImpuesto(Integer v) { VALORES.put("TipoImpuesto", v); }
	public Float getImporte() { return F("Importe"); }
	public Float getBaseImponible() { return F("BaseImponible"); }
	public Float getImpuestos() { return F("Impuestos"); }

	// payment: the fiscal (or amendment, Tipo A) number in CodigoFiscal and its register
	private String UsuarioCobro_Nombre;
	private Integer Comensales_originales;

	public String getTipo() { return S("Tipo"); }
	public Integer getNumfiscal() { return I("CodigoFiscal"); }
	public void setNumfiscal(Integer v) { VALORES.put("CodigoFiscal", v); }
	public String getCajaFiscal() { return S("CajaFiscal"); }
	public void setCajaFiscal(String v) { VALORES.put("CajaFiscal", v); }
	public String getFechaCobro() { return S("FechaCobro"); }
	public void setFechaCobro(String v) { VALORES.put("FechaCobro", v); }
	public void setUsuarioCobro(String v) { VALORES.put("UsuarioCobro", v); }
	public String getUsuarioCobro_Nombre() { return UsuarioCobro_Nombre; }
	public void setUsuarioCobro_Nombre(String v) { UsuarioCobro_Nombre = v; }
	public String getCliente() { return S("Cliente"); }
	public Integer getComensales_originales() { return Comensales_originales; }

	// kitchen (cCocina): the lines' total before and the amount of the discounts (set by
	// sdTicket's recalculation); the table's and the client's names; the kitchen order number,
	// a parked ticket's name and the split count and share, when the ticket has them
	Float Importe_Bruto, Importe_Descuentos;
	private String Puesto_Nombre, Cliente_Nombre;

	public Float getImporte_Bruto() { return Importe_Bruto; }
	public Float getImporte_Descuentos() { return Importe_Descuentos; }
	public String getPuesto_Nombre() { return Puesto_Nombre; }
	public String getCliente_Nombre() { return Cliente_Nombre; }
	public Integer getCodigoCocina() { return I("CodigoCocina"); }
	public String getNombreParking() { return S("NombreParking"); }
	public Integer getDividirEntre() { return I("DividirEntre"); }
	public Float getTotalDividir() { return F("TotalDividir"); }
}
