package com.zenvatix.siobase.components.devices;

import android.content.Context;

/**
 * State of a printer before a print: Ok, or NoPrinter when none is configured.
 */
public class gsDevicePRTStatus {

	public enum Status {Ok, NoPrinter}

	public interface PrinterStatusListener {
		void onResult(Status status);
	}

	public static void getPrinterStatusAndQuestion(gsDevicePRT device, PrinterStatusListener listener, Context context) {
		listener.onResult(device == null ? Status.NoPrinter : Status.Ok);
	}
}
