package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

/**
 * One kitchen ticket as the template xml/Cocina.xml prints it (cCocina fills it): the header's
 * fields, with "Yes"/"No" flags that select its parts, and the lines to make or to cancel (Legs).
 */
public class CocinaData {

	public String BetType, NumFactura, NumCocina, Fecha, Hora, Empleado;
	public String imprimir_puesto, nombre_puesto, nombre_zona;
	public String IMPRIMIRCOMENSALES, NOIMPRIMIRCOMENSALES, imprimir_comensales;
	public Integer comensales;
	public String imprimir_division;
	public Integer dividirentre;
	public Float importedividir;
	public String label_articulos;
	public String imprimir_descuento, label_descuento;
	public Float total_subtotal, total_descuento, Total;
	public String imprimir_cliente, no_imprimir_cliente, nombre_cliente, direccion_cliente, poblacion_cliente, cpostal_cliente, provincia_cliente, nif_cliente, nif2_cliente, telefono_cliente, is_nif2_cliente, isnot_nif2_cliente;
	public String cortar_papel, MUSTBEEP, MUSTOPENDRAWER;

	public ArrayList<CocinaLegData> Legs = new ArrayList<CocinaLegData>();

	public void AddLeg(CocinaLegData leg) {
		Legs.add(leg);
	}

	public int getLegsCount() {
		return Legs.size();
	}

	/** A line: its units to make, or to cancel when IsDelete is "Yes". */
	public class CocinaLegData {
		public String Codigo_Articulo, Nombre_Articulo, IsTextoCocina, TextoCocina, IsDelete;
		public Float Unidades;
		public ArrayList<CocinaSuplementosData> Suplementos = new ArrayList<CocinaSuplementosData>();
		public ArrayList<CocinaModificadoresData> Modificadores = new ArrayList<CocinaModificadoresData>();

		public void AddSuplemento(CocinaSuplementosData suplemento) {
			Suplementos.add(suplemento);
		}

		public void AddModificador(CocinaModificadoresData modificador) {
			Modificadores.add(modificador);
		}
	}

	public class CocinaSuplementosData {
		public String Codigo_Articulo, Nombre_Articulo;
		public Float Unidades, Precio_Total;
	}

	public class CocinaModificadoresData {
		public String Modificador;
	}
}
