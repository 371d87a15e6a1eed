package com.zenvatix.siodroid.commons.persistence;

/**
 * Ticket line, a row of td_LineasTicket. Tipo: "1" plain, "2" pack, "3" part of the pack line
 * PerteneceA. ImporteArticulo is the price of one unit, taxes included; Estado "D" is deleted.
 */
public class sdTicketLinea extends sdRegistro {

	public Integer getLinea() { return I("Linea"); }
	public void setLinea(Integer v) { VALORES.put("Linea", v); }
	public String getCodigoArticulo() { return S("CodigoArticulo"); }
	public void setCodigoArticulo(String v) { VALORES.put("CodigoArticulo", v); }
	public String getNombre() { return S("Nombre"); }
	public void setNombreArticulo(String v) { VALORES.put("Nombre", v); }
	public String getTipo() { return S("Tipo"); }
	public void setTipo(String v) { VALORES.put("Tipo", v); }
	public void setTipoPack(String v) { VALORES.put("TipoPack", v); }
	public Integer getPerteneceA() { return I("PerteneceA"); }
	public void setPerteneceA(Integer v) { VALORES.put("PerteneceA", v); }
	public void setUnidadCodigo(String v) { VALORES.put("UnidadCodigo", v); }
	public void setUnidadValor(Float v) { VALORES.put("UnidadValor", v); }
	public Float getUnidades() { return F("Unidades"); }
	public void setUnidades(Float v) { VALORES.put("Unidades", v); }
	public Float getImporteArticulo() { return F("ImporteArticulo"); }
	public void setImporteArticulo(Float v) { VALORES.put("ImporteArticulo", v); }
	public Float getImporteTotal() { return F("ImporteTotal"); }
	public String getEstado() { return S("Estado"); }
	public void setEstado(String v) { VALORES.put("Estado", v); }

	// kitchen (cCocina): the units already sent, the note for the kitchen; supplements and
	// modifiers go with the line in memory
	public Float getUnidadesCocina() { return F0("UnidadesCocina"); }
	public void setUnidadesCocina(Float v) { VALORES.put("UnidadesCocina", v); }
	public String getTextoCocina() { return S("TextoCocina"); }

	private java.util.ArrayList<sdTicketLinea> SUPLEMENTOS = new java.util.ArrayList<sdTicketLinea>();
	private java.util.ArrayList<sdTicketLineaModificador> MODIFICADORES = new java.util.ArrayList<sdTicketLineaModificador>();

	public java.util.ArrayList<sdTicketLinea> getSuplementos() { return SUPLEMENTOS; }
	public java.util.ArrayList<sdTicketLineaModificador> getModificadores() { return MODIFICADORES; }

	// While frozen the line is being changed; UnFreezeNoMessage ends it without telling anyone.
	boolean IsFreezed = false;

	public void Freeze() { IsFreezed = true; }
	public void UnFreezeNoMessage() { IsFreezed = false; }
}
