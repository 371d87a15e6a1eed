package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class gsDeviceQManagerTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();

	@Test
	public void aQueuedJobReachesTheNetworkPrinterByRawPortAndByLpr() throws Exception {
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT D = new gsDevicePRT();
		D.Port = "localhost";
		D.PuertoRed = P.Server.getLocalPort();
		gsDeviceQManager.addJob("raw job\n".getBytes(), CustomPrinterEngine.Definition(D.getResolvedPort(), D), D, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
		assertEquals("raw job\n", new String(Files.readAllBytes(job(TMP.getRoot(), 1).toPath())));

		D.Lpr = true;
		D.ColaLpr = "tickets";
		gsDeviceQManager.addJob("lpr job\n".getBytes(), CustomPrinterEngine.Definition(D.getResolvedPort(), D), D, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
		assertEquals("lpr job\n", new String(Files.readAllBytes(job(TMP.getRoot(), 2).toPath())));
		P.Server.close();
	}

	/** Job n of the stand-in, waited for up to 10 s. */
	public static File job(File folder, int n) throws InterruptedException {
		File F = new File(folder, "job-" + n + ".prn");
		for (int i = 0; i < 100 && !F.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(200);
		return F;
	}
}
