package com.zenvatix.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for a network receipt printer (a device). It listens on one port and keeps each job's
 * bytes in a file job-N.prn of a folder, for both protocols a printer takes there:
 * - raw port (as on 9100): every byte up to the end of the connection is the job;
 * - LPR (RFC 1179), told by its first octet 02 "receive a printer job": each command and file is
 *   acknowledged with a zero octet, the control and data files must each end with a zero octet,
 *   and a job whose files did not all arrive so is dropped, as an lpd does.
 * Start: java -cp target/classes -Dprinter.port=9100 -Dprinter.jobs=target/printer-jobs com.zenvatix.standin.NetworkPrinter
 */
public class NetworkPrinter implements Runnable {

	public final ServerSocket Server;
	public final File Folder;
	private int Jobs;

	/** port 0: a free port. */
	public NetworkPrinter(int port, File folder) throws IOException {
		Server = new ServerSocket(port);
		Folder = folder;
		folder.mkdirs();
		Jobs = folder.list().length;
	}

	public static void main(String[] args) throws IOException {
		NetworkPrinter P = new NetworkPrinter(Integer.getInteger("printer.port", 9100), new File(System.getProperty("printer.jobs", "target/printer-jobs")));
		System.out.println("Printer stand-in on port " + P.Server.getLocalPort() + ", jobs in " + P.Folder.getAbsolutePath());
		P.run();
	}

	/** Starts listening on a thread of its own. */
	public NetworkPrinter start() {
		Thread T = new Thread(this);
		T.setDaemon(true);
		T.start();
		return this;
	}

	@Override
	public void run() {
		while (!Server.isClosed()) {
			try {
				final Socket S = Server.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Serve(S);
					}
				}).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void Serve(Socket s) {
		try {
			DataInputStream IN = new DataInputStream(s.getInputStream());
			int FIRST = IN.read();
			if (FIRST == 2)
				Lpr(IN, s.getOutputStream());
			else if (FIRST >= 0) {
				ByteArrayOutputStream JOB = new ByteArrayOutputStream();
				JOB.write(FIRST);
				byte[] BUF = new byte[4096];
				for (int n; (n = IN.read(BUF)) > 0; )
					JOB.write(BUF, 0, n);
				Keep(JOB.toByteArray(), "raw");
			}
		} catch (IOException e) {
			System.out.println("Printer stand-in: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// After 02 queue LF: subcommands 02 (control file) and 03 (data file) "count SP name LF", each
	// file followed by a zero octet; 01 aborts the job.
	private void Lpr(DataInputStream in, OutputStream out) throws IOException {
		String QUEUE = Line(in);
		Ack(out);
		byte[] DATA = null;
		boolean CONTROL = false;
		try {
			for (int CMD; (CMD = in.read()) > 0; ) {
				if (CMD == 1)
					return;
				String[] ARGS = Line(in).split(" ");
				Ack(out);
				byte[] FILE = new byte[Integer.parseInt(ARGS[0])];
				in.readFully(FILE);
				if (in.read() != 0)
					throw new EOFException("file " + ARGS[1] + " not ended by a zero octet");
				Ack(out);
				if (CMD == 2)
					CONTROL = true;
				else
					DATA = FILE;
			}
		} catch (EOFException e) {
			System.out.println("Printer stand-in: LPR job dropped, " + e.getMessage());
			return;
		}
		if (CONTROL && DATA != null)
			Keep(DATA, "lpr queue " + QUEUE);
	}

	// The client may have closed already, without reading the acknowledgement.
	private static void Ack(OutputStream out) {
		try {
			out.write(0);
		} catch (IOException e) {
		}
	}

	private static String Line(InputStream in) throws IOException {
		StringBuilder SB = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				throw new EOFException("command not ended");
			SB.append((char) c);
		}
		return SB.toString();
	}

	private void Keep(byte[] job, String how) throws IOException {
		File F;
		synchronized (this) {
			F = new File(Folder, "job-" + (++Jobs) + ".prn");
		}
		try (FileOutputStream OUT = new FileOutputStream(F)) {
			OUT.write(job);
		}
		System.out.println("Printer stand-in: " + F.getName() + " (" + how + ", " + job.length + " bytes):\n" + Text(job));
	}

	/** The job's text: ESC/POS commands and raster images left out, code page 858. */
	public static String Text(byte[] job) {
		ByteArrayOutputStream T = new ByteArrayOutputStream();
		for (int i = 0; i < job.length; i++) {
			int B = job[i] & 0xFF;
			if (B == 0x1B && i + 1 < job.length) {
				int C = job[i + 1];
				i += C == '@' ? 1 : C == 'p' ? 4 : C == 'B' ? 3 : 2;
			} else if (B == 0x1D && i + 1 < job.length) {
				int C = job[i + 1];
				if (C == 'v' && i + 7 < job.length)
					i += 7 + ((job[i + 4] & 0xFF) + (job[i + 5] & 0xFF) * 256) * ((job[i + 6] & 0xFF) + (job[i + 7] & 0xFF) * 256);
				else
					i += C == 'V' ? 3 : 2;
			} else if (B >= 0x20 || B == '\n')
				T.write(B);
		}
		return new String(T.toByteArray(), Charset.forName("IBM00858"));
	}
}
