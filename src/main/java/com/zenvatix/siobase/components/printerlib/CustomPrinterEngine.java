package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Renders a template (see TemplateManager) with the data object to ESC/POS bytes, and queues
 * them for the printer on gsDeviceQManager.
 */
public class CustomPrinterEngine {

	public enum PrinterKind {None, Internal, Casio, Serial, Network, Bluetooth}

	/** Where a queued job goes. */
	public static class PrinterDefinition {
		public PrinterKind printerKind = PrinterKind.None;
		public String printerAddress;
		public int port;
		public boolean isLpr;
		public String queueName;
	}

	/** Widest logo in dots (58 mm paper). */
	static final int ANCHO_IMAGEN = 384;

	private final String Port;
	private final gsDevicePRT Device;
	private Object Data;

	/** port: the device's port, or its resolved port (host:port of a network printer). */
	public CustomPrinterEngine(String port, int baud, gsDevicePRT device) {
		Port = port;
		Device = device;
	}

	public void setDataToPrint(Object data) {
		Data = data;
	}

	public void Print(TemplateManager tm, String lang, String templateName, gsDeviceQManager.QueueItemCallback callback) throws IOException {
		Print(tm, lang, templateName, gsDeviceQManager.QueueItemDocumentKind.Ticket, callback);
	}

	public void Print(TemplateManager tm, String lang, String templateName, gsDeviceQManager.QueueItemDocumentKind kind, gsDeviceQManager.QueueItemCallback callback) throws IOException {
		gsDeviceQManager.addJob(Render(tm, lang, templateName), Definition(Port, Device), Device, kind, callback);
	}

	/** The job's bytes: init, then each line with its alignment, size and font. */
	public byte[] Render(TemplateManager tm, String lang, String templateName) throws IOException {
		ByteArrayOutputStream OUT = new ByteArrayOutputStream();
		OUT.write(tm.Comando("init"));
		for (TemplateManager.Linea L : tm.Render(lang, templateName, Data)) {
			if (L.NuevaPagina)
				OUT.write(tm.Comando("cut"));
			else if (L.Comando != null)
				OUT.write(tm.Comando(L.Comando));
			else {
				OUT.write(tm.Comando(L.Alineacion));
				if (L.Imagen != null)
					Raster(tm, L.Imagen, OUT);
				else {
					OUT.write(tm.Comando("size" + L.Tamano));
					OUT.write(tm.Comando(L.Comprimido ? "compress" : "normal"));
					OUT.write(tm.Codificar(L.Texto));
				}
				OUT.write(tm.Comando("newline"));
			}
		}
		return OUT.toByteArray();
	}

	// A PNG as a raster bit image (GS v 0): a bit per dot, dark dots set, 8 dots a byte.
	private static void Raster(TemplateManager tm, byte[] png, ByteArrayOutputStream out) throws IOException {
		Bitmap B = BitmapFactory.decodeByteArray(png, 0, png.length);
		if (B == null)
			return;
		if (B.getWidth() > ANCHO_IMAGEN)
			B = Bitmap.createScaledBitmap(B, ANCHO_IMAGEN, B.getHeight() * ANCHO_IMAGEN / B.getWidth(), true);
		int W = (B.getWidth() + 7) / 8, H = B.getHeight();
		out.write(tm.Comando("image"));
		out.write(new byte[]{(byte) W, (byte) (W >> 8), (byte) H, (byte) (H >> 8)});
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W * 8; x += 8) {
				int BYTE = 0;
				for (int b = 0; b < 8 && x + b < B.getWidth(); b++) {
					int P = B.getPixel(x + b, y);
					if (Color.alpha(P) > 127 && Color.red(P) * 3 + Color.green(P) * 6 + Color.blue(P) < 1280)
						BYTE |= 0x80 >> b;
				}
				out.write(BYTE);
			}
	}

	/** Where jobs for this port and device go; a network port is host:port, LPR as the device says. */
	public static PrinterDefinition Definition(String port, gsBaseDevice device) {
		PrinterDefinition PD = new PrinterDefinition();
		PD.printerAddress = port;
		if (device == null)
			return PD;
		PD.printerKind = PrinterKind.valueOf(device.getConnectionKind().name());
		if (PD.printerKind == PrinterKind.Network) {
			boolean LPR = device instanceof gsDevicePRT && ((gsDevicePRT) device).Lpr;
			int C = port.lastIndexOf(':');
			PD.printerAddress = C < 0 ? port : port.substring(0, C);
			PD.port = C < 0 ? (LPR ? 515 : 9100) : Integer.parseInt(port.substring(C + 1));
			PD.isLpr = LPR;
			PD.queueName = LPR ? ((gsDevicePRT) device).ColaLpr : null;
		}
		return PD;
	}
}
