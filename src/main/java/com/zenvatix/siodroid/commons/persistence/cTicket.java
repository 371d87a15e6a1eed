package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;

/**
 * Ticket business logic: catalogue lookups, prices and the fiscal engine.
 */
public class cTicket {

	/**
	 * Asset-folder prefix of the print templates of the installation's region (setting CLNT /
	 * REGION, e.g. "be"); empty for the default templates.
	 */
	public static String getRegionPrefixForPrinting() {
		String REGION = gsConfigData.GetConfig("CLNT", "REGION");
		return REGION == null ? "" : REGION.trim().toLowerCase();
	}

	public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
		return "be".equals(getRegionPrefixForPrinting()) ? cCore.FISCAL_ENGINES.Belgium : cCore.FISCAL_ENGINES.None;
	}

	/**
	 * The tm_Articulos row of the article; empty when it is not in the catalogue.
	 */
	public static ContentValues GetArticuloByCodigo(String codigoArticulo) {
		ContentValues CV = new ContentValues();
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT * FROM tm_Articulos WHERE Codigo = ?", new String[]{String.valueOf(codigoArticulo)});
		if (C.moveToFirst())
			DatabaseUtils.cursorRowToContentValues(C, CV);
		C.close();
		return CV;
	}

	/**
	 * Price of one unit of the article in the tariff (tm_TarifasArticulos), taxes included. An
	 * article that belongs to another (pertenecea) costs that one's price times its unit value
	 * (e.g. 0.5 for a half); taxes are added at the article's own rate unless the tariff
	 * includes them. 0 when the tariff has no price for it.
	 */
	public static Float GetImporteArticulo(String tarifa, String codigo, Integer tipoImpuesto, Float unidades, String pertenecea, Float unidadValor) {
		boolean PERTENECE = pBasics.isNotNullAndEmpty(pertenecea);
		Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT Precio FROM tm_TarifasArticulos WHERE Tarifa = ? AND Articulo = ?",
				new String[]{String.valueOf(tarifa), PERTENECE ? pertenecea : String.valueOf(codigo)});
		float PRECIO = C.moveToFirst() ? C.getFloat(0) : 0;
		C.close();
		if (PERTENECE && unidadValor != null && unidadValor > 0)
			PRECIO = PRECIO * unidadValor;
		if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa))
			return sdTicket.Redondear(PRECIO);
		return cCacheImpuestos.getImporteConImpuestos(codigo, tarifa, PRECIO, tipoImpuesto, unidades, unidadValor);
	}
}
