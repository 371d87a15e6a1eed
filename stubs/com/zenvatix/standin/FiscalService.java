package com.zenvatix.standin;

import com.zenvatix.siodroid.fiscalization.Transmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the fiscal transmission service of the Belgium engine (an outside service): it is
 * always reachable and accepts every ticket it is sent, answering OK; it keeps what it was sent.
 */
public class FiscalService {

	public static final List<String> TRANSMISIONES = Collections.synchronizedList(new ArrayList<String>());

	public static Transmission.Status Status() {
		return Transmission.Status.OK;
	}

	public static Transmission.Status Transmit(String kind, String caja, Integer numero, Float importe) {
		TRANSMISIONES.add(kind + " " + caja + "/" + numero + " " + importe);
		return Transmission.Status.OK;
	}
}
