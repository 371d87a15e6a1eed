package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.psCommon;

/**
 * Core state of the session; the context and the language lookup are those of psCommon.
 */
public class cCore extends psCommon {

	public static boolean _TrainingUsuario = false;

	// Fiscal engines; cTicket.getFiscalEngineInternal tells which one the installation uses.
	public enum FISCAL_ENGINES { None, Belgium }
}
