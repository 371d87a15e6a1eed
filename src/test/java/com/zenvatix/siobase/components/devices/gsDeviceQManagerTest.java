/*
 * Tests the gsDeviceQManager print queue against NetworkPrinter servers that save each job they
 * receive as job-N.prn in their folder. send builds a localhost gsDevicePRT and queues a ticket
 * job, and job waits for the numbered file. The cases cover delivery by raw port and by LPR,
 * listener callbacks for success and for a port with no listener, and jobs held between Finalize
 * and Initialize.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class gsDeviceQManagerTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();

	@Test
	public void aQueuedJobReachesTheNetworkPrinterByRawPortAndByLpr() throws Exception {
		// Port 0 lets the system pick a free port, read back through P.Server.getLocalPort().
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT D = new gsDevicePRT();
		D.Port = "localhost";
		D.PuertoRed = P.Server.getLocalPort();
		gsDeviceQManager.addJob("raw job\n".getBytes(), CustomPrinterEngine.Definition(D.getResolvedPort(), D), D, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
		assertEquals("raw job\n", new String(Files.readAllBytes(job(TMP.getRoot(), 1).toPath())));

		// The same device switched to LPR with queue "tickets"; numbering continues in the same
		// folder, so this job is job-2.
		D.Lpr = true;
		D.ColaLpr = "tickets";
		gsDeviceQManager.addJob("lpr job\n".getBytes(), CustomPrinterEngine.Definition(D.getResolvedPort(), D), D, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
		assertEquals("lpr job\n", new String(Files.readAllBytes(job(TMP.getRoot(), 2).toPath())));
		P.Server.close();
	}

	@Test
	public void aJobsListenerHearsItsEndOrItsErrorAndAJobForAnotherPortIsNotChained() throws Exception {
		NetworkPrinter P = new NetworkPrinter(0, TMP.newFolder("a")).start();
		NetworkPrinter P2 = new NetworkPrinter(0, TMP.newFolder("b")).start();
		// Binding and then closing leaves a port with no listener, so a job sent there must reach
		// onRunError.
		ServerSocket CLOSED = new ServerSocket(0);
		CLOSED.close();
		final LinkedBlockingQueue<String> HEARD = new LinkedBlockingQueue<String>();
		gsDeviceQManager.QueueItemListener L = new gsDeviceQManager.QueueItemListener() {
			public void onFinished(gsDeviceQManager.QueueItem item) { HEARD.add("finished " + item.mPrinterInfo.port); }
			public void onRunError(gsDeviceQManager.QueueItem item, Exception e) { HEARD.add("error " + item.mPrinterInfo.port); }
		};
		send("first", P.Server.getLocalPort(), false).setQueueItemListener(L);
		// No listener on this job; HEARD must get only the first job's message, which shows the
		// listener is not passed on to a job for another port.
		send("second", P2.Server.getLocalPort(), false);
		// poll returns null after 10 s, which fails the assertion instead of hanging.
		assertEquals("finished " + P.Server.getLocalPort(), HEARD.poll(10, TimeUnit.SECONDS));
		assertEquals("first", new String(Files.readAllBytes(job(P.Folder, 1).toPath())));
		assertEquals("second", new String(Files.readAllBytes(job(P2.Folder, 1).toPath())));

		send("raw", CLOSED.getLocalPort(), false).setQueueItemListener(L);
		assertEquals("error " + CLOSED.getLocalPort(), HEARD.poll(10, TimeUnit.SECONDS));
		// The LPR path to the same dead port must report the error too.
		send("lpr", CLOSED.getLocalPort(), true).setQueueItemListener(L);
		assertEquals("error " + CLOSED.getLocalPort(), HEARD.poll(10, TimeUnit.SECONDS));
		P.Server.close();
		P2.Server.close();
	}

	@Test
	public void finalizeStopsTheQueueAndInitializeStartsItAgain() throws Exception {
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDeviceQManager.Finalize();
		// Gives the queue time to stop before a job is added.
		Thread.sleep(1000);
		send("later", P.Server.getLocalPort(), false);
		Thread.sleep(1500);
		// The job must still be unwritten 1.5 s later; after Initialize it arrives as job-1.
		assertFalse(new File(TMP.getRoot(), "job-1.prn").exists());
		gsDeviceQManager.Initialize();
		assertEquals("later", new String(Files.readAllBytes(job(TMP.getRoot(), 1).toPath())));
		P.Server.close();
	}

	private static gsDeviceQManager.QueueItem send(String text, int port, boolean lpr) {
		gsDevicePRT D = new gsDevicePRT();
		D.Port = "localhost";
		D.PuertoRed = port;
		D.Lpr = lpr;
		D.ColaLpr = "tickets";
		return gsDeviceQManager.addJob(text.getBytes(), CustomPrinterEngine.Definition(D.getResolvedPort(), D), D, gsDeviceQManager.QueueItemDocumentKind.Ticket, null);
	}

	/** Job n of the stand-in, waited for up to 10 s. */
	public static File job(File folder, int n) throws InterruptedException {
		// Polls up to 100 × 100 ms = 10 s, then waits 200 ms more so the file is fully written; a
		// missing file is still returned, so the later read fails.
		File F = new File(folder, "job-" + n + ".prn");
		for (int i = 0; i < 100 && !F.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(200);
		return F;
	}
}
