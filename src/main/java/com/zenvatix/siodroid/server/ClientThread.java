/*
 * Answers one HTTP request per connection. run reads the request line and headers up to a blank
 * line, reads exactly Content-Length bytes of body, and hands the JSON to Ejecutar. Ejecutar looks
 * up a public static method by name and argument count through Metodo, decodes the arguments with
 * syRemoto, sets syRemoto.CLIENTE around the call and wraps the encoded return value as
 * "resultado". A failure in parsing or in the call becomes a 500 with an error body, and the
 * finally block closes the socket whatever happens.
 */
package com.zenvatix.siodroid.server;

import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syRemoto;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Locale;

/**
 * Serves one connection of a terminal: reads its HTTP request (the protocol of syRemoto), runs the
 * syTickets or syAdmin call on this device's ticket store, in local mode and in the name of the
 * caller's register, and answers its result.
 */
public class ClientThread extends Thread {

	private final Socket client;

	public ClientThread(Socket client) {
		this.client = client;
	}

	@Override
	public void run() {
		try {
			InputStream IN = new BufferedInputStream(client.getInputStream());
			// Stays 0 without a Content-Length header, so the body is empty and fails to parse,
			// giving a 500; the header name matches in any case, and substring(15) skips its 15
			// characters, so "Content-Length: 42" yields " 42", then 42.
			int LARGO = 0;
			// the request line, then the headers up to a blank line
			for (String L; !(L = Linea(IN)).isEmpty(); )
				if (L.toLowerCase(Locale.ROOT).startsWith("content-length:"))
					LARGO = Integer.parseInt(L.substring(15).trim());
			byte[] CUERPO = new byte[LARGO];
			// A read may return fewer bytes than asked, so N accumulates until LARGO; if the
			// stream ends first (read returns -1), the rest of CUERPO stays zero.
			for (int N = 0, R; N < LARGO && (R = IN.read(CUERPO, N, LARGO - N)) > 0; N += R);
			String ESTADO = "200 OK";
			String RESPUESTA;
			try {
				RESPUESTA = Ejecutar(new JSONObject(new String(CUERPO, "UTF-8"))).toString();
			} catch (Exception e) {
				e.printStackTrace();
				ESTADO = "500 Internal Server Error";
				RESPUESTA = "{\"resultado\":\"ERROR\"}";
			}
			byte[] B = RESPUESTA.getBytes("UTF-8");
			OutputStream OUT = client.getOutputStream();
			// Content-Length counts the UTF-8 bytes, not the characters: "Año" is 3 characters but
			// 4 bytes.
			OUT.write(("HTTP/1.1 " + ESTADO + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + B.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			OUT.write(B);
			OUT.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" both at the blank line and at end of stream, so the header loop also stops on a
	 * closed connection; \r is dropped so CRLF lines compare like LF lines.
	 */
	private static String Linea(InputStream IN) throws IOException {
		ByteArrayOutputStream B = new ByteArrayOutputStream();
		for (int C; (C = IN.read()) >= 0 && C != '\n'; )
			if (C != '\r')
				B.write(C);
		return B.toString("UTF-8");
	}

	// {"metodo", "terminal", "args"} run here: {"resultado"}
	static JSONObject Ejecutar(JSONObject peticion) throws Exception {
		JSONArray A = peticion.getJSONArray("args");
		Method M = Metodo(peticion.getString("metodo"), A.length());
		Class<?>[] TIPOS = M.getParameterTypes();
		Object[] ARGS = new Object[A.length()];
		for (int i = 0; i < ARGS.length; i++) {
			Object V = syRemoto.Decodificar(A.get(i));
			// Only a parameter declared as boxed Integer gets the intValue conversion; every other
			// decoded value is passed as it came.
			ARGS[i] = V instanceof Number && TIPOS[i] == Integer.class ? Integer.valueOf(((Number) V).intValue()) : V;
		}
		// A null terminal becomes "", and the finally block removes it even when the call throws.
		syRemoto.CLIENTE.set(peticion.isNull("terminal") ? "" : peticion.getString("terminal"));
		try {
			return new JSONObject().put("resultado", syRemoto.Codificar(M.invoke(null, ARGS)));
		} finally {
			syRemoto.CLIENTE.remove();
		}
	}

	/**
	 * syTickets is searched before syAdmin, and the first match by name and parameter count wins;
	 * getDeclaredMethods has no defined order among same-named methods with equal counts.
	 */
	private static Method Metodo(String nombre, int argumentos) throws NoSuchMethodException {
		for (Class<?> C : new Class<?>[]{syTickets.class, syAdmin.class})
			for (Method M : C.getDeclaredMethods())
				if (M.getName().equals(nombre) && M.getParameterTypes().length == argumentos
						&& Modifier.isStatic(M.getModifiers()) && Modifier.isPublic(M.getModifiers()))
					return M;
		// An unknown name or count ends up as a 500 in run.
		throw new NoSuchMethodException(nombre);
	}
}
