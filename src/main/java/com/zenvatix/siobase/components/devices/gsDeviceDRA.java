package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

/**
 * A cash drawer, opened by the pulse of the printer it hangs from (or by the terminal itself).
 */
public class gsDeviceDRA extends gsBaseDevice {

	public void Command_OpenDrawer() {
		gsDeviceQManager.addJob(new byte[]{0x1B, 'p', 0, 25, (byte) 250}, CustomPrinterEngine.Definition(Port, this), this, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
	}
}
