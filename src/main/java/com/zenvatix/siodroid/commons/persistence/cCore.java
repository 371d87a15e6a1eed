package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.psCommon;

/**
 * Core state of the session; the context and the language lookup are those of psCommon.
 */
public class cCore extends psCommon {

	public static boolean _TrainingUsuario = false;
}
