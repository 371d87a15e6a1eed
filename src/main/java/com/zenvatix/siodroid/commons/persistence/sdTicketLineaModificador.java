package com.zenvatix.siodroid.commons.persistence;

/**
 * A modifier of a ticket line (e.g. "poco hecho"): the value chosen, as the kitchen reads it.
 */
public class sdTicketLineaModificador {

	private String NombreModificadorValor;

	public String getNombreModificadorValor() { return NombreModificadorValor; }
}
