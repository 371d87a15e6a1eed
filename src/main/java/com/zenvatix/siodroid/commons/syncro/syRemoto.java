package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;

import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdRegistro;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDescuento;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * The ticket server's protocol, JSON over HTTP: a POST of {"metodo": a syTickets or syAdmin call,
 * "terminal": the caller's register, "args": [...]} answered {"resultado": ...}. A ticket goes as
 * {"ticket": {"cabecera": {column: value}, "lineas": [...], "dtos": [...], "pagos": [...]}}, a
 * payment as {"pago": {...}}, a syResult by its name. The server's address and port are the
 * settings SERVIDOR / HOST and PUERTO (8080 when unset).
 */
public class syRemoto {

	// The register whose request this thread serves (server.ClientThread): its calls run on this
	// device's ticket store (local mode), locked in that register's name.
	public static final ThreadLocal<String> CLIENTE = new ThreadLocal<String>();

	public static boolean remoto() {
		return cCore.ConnectionKind != cCore.ConnectionKindEnum.local && CLIENTE.get() == null;
	}

	/**
	 * Runs the call on the server: its decoded answer; "IOERROR" when the server is not reached,
	 * "ERROR" when it could not run the call.
	 */
	public static Object Llamar(String metodo, Object... args) {
		String HOST = gsConfigData.GetConfig("SERVIDOR", "HOST");
		String PUERTO = gsConfigData.GetConfig("SERVIDOR", "PUERTO");
		if (HOST == null)
			return "IOERROR";
		HttpURLConnection C = null;
		try {
			JSONArray A = new JSONArray();
			for (Object O : args)
				A.put(Codificar(O));
			JSONObject PETICION = new JSONObject().put("metodo", metodo).put("terminal", gsConfigData.GetConfig("CAJA", "CAJA")).put("args", A);
			C = (HttpURLConnection) new URL("http://" + HOST + ":" + (PUERTO == null ? "8080" : PUERTO) + "/syncro").openConnection();
			C.setConnectTimeout(10000);
			C.setReadTimeout(30000);
			C.setDoOutput(true);
			C.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream OUT = C.getOutputStream();
			OUT.write(PETICION.toString().getBytes("UTF-8"));
			OUT.close();
			if (C.getResponseCode() != 200)
				return "ERROR";
			return Decodificar(new JSONObject(Leer(C.getInputStream())).opt("resultado"));
		} catch (IOException e) {
			return "IOERROR";
		} catch (JSONException e) {
			return "ERROR";
		} finally {
			if (C != null)
				C.disconnect();
		}
	}

	// The answer of a call that gives a syResult
	static syTickets.syResult Resultado(Object R) {
		for (syTickets.syResult S : syTickets.syResult.values())
			if (S.name().equals(R))
				return S;
		return "IOERROR".equals(R) ? syTickets.syResult.syIOERROR : syTickets.syResult.syERROR;
	}

	public static String Leer(InputStream IN) throws IOException {
		ByteArrayOutputStream B = new ByteArrayOutputStream();
		byte[] BUF = new byte[4096];
		for (int N; (N = IN.read(BUF)) > 0; )
			B.write(BUF, 0, N);
		return B.toString("UTF-8");
	}

	public static Object Codificar(Object O) throws JSONException {
		if (O == null)
			return JSONObject.NULL;
		if (O instanceof Enum)
			return ((Enum<?>) O).name();
		if (O instanceof sdTicketPago)
			return new JSONObject().put("pago", Valores((sdRegistro) O));
		if (!(O instanceof sdTicket))
			return O;
		sdTicket T = (sdTicket) O;
		return new JSONObject().put("ticket", new JSONObject().put("cabecera", Valores(T.GetCabecera()))
				.put("lineas", Filas(T.GetLineasTicket())).put("dtos", Filas(T.GetDtosTicket())).put("pagos", Filas(T.GetPagosTicket())));
	}

	public static Object Decodificar(Object O) throws JSONException {
		if (O == null || O == JSONObject.NULL)
			return null;
		if (!(O instanceof JSONObject))
			return O;
		JSONObject J = (JSONObject) O;
		if (J.has("pago"))
			return Registro(J.getJSONObject("pago"), new sdTicketPago());
		J = J.getJSONObject("ticket");
		sdTicket T = new sdTicket();
		Registro(J.getJSONObject("cabecera"), T.GetCabecera());
		Filas(J.getJSONArray("lineas"), T.GetLineasTicket(), sdTicketLinea.class);
		Filas(J.getJSONArray("dtos"), T.GetDtosTicket(), sdTicketDescuento.class);
		Filas(J.getJSONArray("pagos"), T.GetPagosTicket(), sdTicketPago.class);
		return T;
	}

	private static JSONObject Valores(sdRegistro R) throws JSONException {
		JSONObject J = new JSONObject();
		for (Map.Entry<String, Object> E : R.VALORES.valueSet())
			J.put(E.getKey(), E.getValue() == null ? JSONObject.NULL : E.getValue());
		return J;
	}

	private static JSONArray Filas(ArrayList<? extends sdRegistro> lista) throws JSONException {
		JSONArray A = new JSONArray();
		for (sdRegistro R : lista)
			A.put(Valores(R));
		return A;
	}

	private static <R extends sdRegistro> R Registro(JSONObject J, R registro) {
		ContentValues CV = registro.VALORES;
		for (java.util.Iterator<String> K = J.keys(); K.hasNext(); ) {
			String C = K.next();
			Object V = J.opt(C);
			if (V == JSONObject.NULL)
				CV.putNull(C);
			else if (V instanceof Integer)
				CV.put(C, (Integer) V);
			else if (V instanceof Long)
				CV.put(C, (Long) V);
			else if (V instanceof Number)
				CV.put(C, ((Number) V).doubleValue());
			else
				CV.put(C, String.valueOf(V));
		}
		return registro;
	}

	private static <R extends sdRegistro> void Filas(JSONArray A, ArrayList<R> lista, Class<R> clase) throws JSONException {
		try {
			for (int i = 0; i < A.length(); i++)
				lista.add(Registro(A.getJSONObject(i), clase.newInstance()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
