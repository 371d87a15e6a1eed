package com.zenvatix.siodroid.database;

/**
 * Payment media as the payment screen asks for them; the type is that of cDBMediosPago.
 */
public class cPersistMedios {

	public static String getTipo(String codigoMedio) {
		return cDBMediosPago.getTipoMedio(codigoMedio);
	}
}
