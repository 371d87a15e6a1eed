package com.zenvatix.siodroid.components;

/**
 * A group of a pack (or a family) as a grid lists it: code, name and image (PNG bytes, or null).
 */
public class cVentaFamiliasAdapterItemSimple {

	private String Codigo, Nombre;
	private byte[] Imagen;

	public String getCodigo() { return Codigo; }
	public void setCodigo(String v) { Codigo = v; }
	public String getNombre() { return Nombre; }
	public void setNombre(String v) { Nombre = v; }
	public byte[] getImagen() { return Imagen; }
	public void setImagen(byte[] v) { Imagen = v; }
}
