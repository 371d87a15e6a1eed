package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

/**
 * Data of an X report (the tickets not yet in a Z) or of one or several closed Z reports, as the
 * print and view templates read it: public fields by name, "Yes"/"No" flags for the optional
 * parts, and lists of lines (payment media, users, taxes, articles, time bands).
 */
public class ZData {

	/** One line of a list: a name, a count (tickets, units) and an amount. */
	public static class ZLinea {
		public String Nombre, Cantidad, Importe;

		public ZLinea(String nombre, String cantidad, String importe) {
			Nombre = nombre;
			Cantidad = cantidad;
			Importe = importe;
		}
	}

	public String ISTRAINING = "No", ISNOTTRAINING = "Yes";
	public String MUSTPRINTLOGOTIPOCABECERA = "No", MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
	public String MUSTPRINTLOGOTIPOPIE = "No", MUSTNOTPRINTLOGOTIPOPIE = "Yes";
	public String cargar_logotipo = "No";
	public byte[] Logotipo;

	/** "X", or "Z" and the codes of the Z reports. */
	public String Titulo, Codigo_Z;
	public String Empresa, DeFecha, AFecha, FechaImpresion;
	public String NumTickets, BaseImponible, Impuestos, Total;

	public String IMPRIMIR_ARTICULOS = "No", IMPRIMIR_TRAMOS = "No";

	public ArrayList<ZLinea> Medios = new ArrayList<ZLinea>();
	public ArrayList<ZLinea> Usuarios = new ArrayList<ZLinea>();
	public ArrayList<ZLinea> Tasas = new ArrayList<ZLinea>();
	public ArrayList<ZLinea> Articulos = new ArrayList<ZLinea>();
	public ArrayList<ZLinea> Tramos = new ArrayList<ZLinea>();
}
