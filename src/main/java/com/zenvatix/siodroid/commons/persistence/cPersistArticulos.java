package com.zenvatix.siodroid.commons.persistence;

/**
 * Articles of the catalogue as the sale screens hold them.
 */
public class cPersistArticulos {

	/**
	 * One tm_Articulos row: IVA1/IVA2 are its tax codes, pertenecea the article it is priced as.
	 */
	public static class cArticulo {
		public String nombre;
		public String IVA1;
		public String IVA2;
		public String tipo;
		public String tipopack;
		public String unidadcodigo;
		public Float unidadvalor;
		public String pertenecea;
	}
}
