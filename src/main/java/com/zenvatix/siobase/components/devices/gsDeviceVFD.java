package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

/**
 * The customer (pole) display, two lines of 20 characters, on its port; its commands go through
 * the print queue, as the drawer's do.
 */
public class gsDeviceVFD extends gsBaseDevice {

	public void Command_SendClear() {
		Enviar("\f");
	}

	/** The ticket's total on the upper line, the change on the lower one. */
	public void Command_ShowPayment(int ticket, float total, float paid, float change, DecimalFormat fmt) {
		Enviar("\f" + Linea("TOTAL", fmt.format(total)) + Linea("CAMBIO", fmt.format(change)));
	}

	static String Linea(String text, String amount) {
		return String.format("%-" + Math.max(1, 20 - amount.length()) + "s%s", text, amount);
	}

	private void Enviar(String text) {
		gsDeviceQManager.addJob(text.getBytes(Charset.forName("ISO-8859-1")), CustomPrinterEngine.Definition(Port, this), this, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
	}
}
