package com.zenvatix.siobase.common;

/**
 * The build variant ("pragma") that chooses the theme of the app.
 */
public class pPragma {

	public enum pragmaKindEnum {
		standard, vendingjura_market
	}

	public pragmaKindEnum PRAGMAKIND = pragmaKindEnum.standard;
}
