package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;

/**
 * Taxes of the catalogue: an article's tax code (tm_Articulos.IVA, or IVA2 for tax type 2) and
 * its rate in tm_Impuestos.
 */
public class cCacheImpuestos {

	/**
	 * Rate in percent of the article's tax under the ticket's tax type (0 exempt, 1 or null IVA,
	 * 2 IVA2); 0 when the article or the tax is not in the catalogue.
	 */
	public static float getPorcentaje(String codigoArticulo, Integer tipoImpuesto) {
		if (tipoImpuesto != null && tipoImpuesto == 0)
			return 0;
		String COLUMNA = tipoImpuesto != null && tipoImpuesto == 2 ? "IVA2" : "IVA";
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT I.Porcentaje FROM tm_Articulos A, tm_Impuestos I WHERE A.Codigo = ? AND I.Codigo = A." + COLUMNA,
				new String[]{String.valueOf(codigoArticulo)});
		try {
			return C.moveToFirst() ? C.getFloat(0) : 0;
		} finally {
			C.close();
		}
	}

	/**
	 * A net price with the article's tax added, rounded to cents.
	 */
	public static Float getImporteConImpuestos(String codigoArticulo, String tarifa, Float price, Integer tipoImpuesto, Float unidades, Float unidadValor) {
		return sdTicket.Redondear(price * (1 + getPorcentaje(codigoArticulo, tipoImpuesto) / 100));
	}
}
