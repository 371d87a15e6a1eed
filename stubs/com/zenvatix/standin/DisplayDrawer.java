package com.zenvatix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the customer (pole) display and for the cash drawer on the network (devices): it
 * listens on a port and keeps what it is sent, one message a connection (RECEIVED), printing each:
 * the display's two lines, or "drawer opened" for a drawer pulse (ESC p). One runs per device:
 *   java -cp target/classes -Dport=9101 com.zenvatix.standin.DisplayDrawer display
 *   java -cp target/classes -Dport=9102 com.zenvatix.standin.DisplayDrawer drawer
 */
public class DisplayDrawer implements Runnable {

	public final ServerSocket Server;
	public final String Name;
	public final List<byte[]> RECEIVED = Collections.synchronizedList(new ArrayList<byte[]>());

	/** port 0: a free port. */
	public DisplayDrawer(String name, int port) throws IOException {
		Name = name;
		Server = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException {
		DisplayDrawer D = new DisplayDrawer(args.length > 0 ? args[0] : "display", Integer.getInteger("port", 9101));
		System.out.println(D.Name + " stand-in on port " + D.Server.getLocalPort());
		D.run();
	}

	public DisplayDrawer start() {
		Thread T = new Thread(this);
		T.setDaemon(true);
		T.start();
		return this;
	}

	@Override
	public void run() {
		while (!Server.isClosed()) {
			try (Socket S = Server.accept(); InputStream IN = S.getInputStream()) {
				ByteArrayOutputStream OUT = new ByteArrayOutputStream();
				byte[] BUF = new byte[1024];
				for (int n; (n = IN.read(BUF)) > 0; )
					OUT.write(BUF, 0, n);
				RECEIVED.add(OUT.toByteArray());
				System.out.println(Name + ": " + Text(OUT.toByteArray()));
			} catch (IOException e) {
				if (!Server.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** A message as text: the drawer's pulse, or the display's lines of 20 after a clear. */
	public static String Text(byte[] message) {
		String T = new String(message, Charset.forName("ISO-8859-1"));
		if (T.startsWith("\u001bp"))
			return "drawer opened";
		T = T.replace("\f", "");
		return T.length() > 20 ? "[" + T.substring(0, 20) + "] [" + T.substring(20) + "]" : "[" + T + "]";
	}
}
