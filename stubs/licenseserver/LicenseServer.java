package licenseserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the licence server (an outside service that cannot be had here). It answers what
 * the app sends: license/identity opens a session (loginCode); license/action checks the session
 * and the request and refuses it, as this server holds no licence, activation or upgrade; the
 * cli/ requests of syCli are refused, as it holds no client seats. It never answers "OK" and
 * never sends an activation.
 *
 * Start: mvn -q -B compile && mvn -q -B exec:java -Dexec.mainClass=licenseserver.LicenseServer -Dexec.args=8090
 * (the app's setting SYNCRO/URL, by default http://localhost:8090/, points at it).
 */
public class LicenseServer {

	static final List<String> OPERACIONES = Arrays.asList("PrefetchLicense", "FetchLicense", "PrefetchUpdate", "FetchUpdate");
	static final List<String> CLI = Arrays.asList("ispragmasuitable", "isok", "nextfree", "usecli");

	private final HttpServer Server;
	private final Set<String> Sesiones = ConcurrentHashMap.newKeySet();

	private LicenseServer(int port) throws IOException {
		Server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		Server.createContext("/license/identity", this::Identity);
		Server.createContext("/license/action", this::Action);
		Server.createContext("/cli/", this::Cli);
		Server.start();
	}

	/** Starts the server on port (0: a free one). */
	public static LicenseServer Start(int port) throws IOException {
		return new LicenseServer(port);
	}

	public int getPort() {
		return Server.getAddress().getPort();
	}

	public void Stop() {
		Server.stop(0);
	}

	private void Identity(HttpExchange x) throws IOException {
		String SESION = UUID.randomUUID().toString();
		Sesiones.add(SESION);
		JsonObject R = new JsonObject();
		R.addProperty("result", "Successful");
		R.addProperty("loginCode", SESION);
		Reply(x, 200, R.toString());
	}

	private void Action(HttpExchange x) throws IOException {
		JsonObject Q;
		try {
			Q = JsonParser.parseString(Body(x)).getAsJsonObject();
		} catch (JsonSyntaxException | IllegalStateException e) {
			Reply(x, 400, "{\"result\":\"Error\"}");
			return;
		}
		String OPERACION = Text(Q, "operation");
		String RESULTADO;
		if (!Sesiones.contains(Text(Q, "loginCode")))
			RESULTADO = "InvalidUsrPwd";
		else if (!OPERACIONES.contains(OPERACION) || Text(Q, "license").isEmpty() || Text(Q, "hKey").isEmpty())
			RESULTADO = "Error";
		else if (OPERACION.endsWith("Update"))
			RESULTADO = "ErrorMissOldLicense";
		else
			RESULTADO = "ErrorNoLicense";
		JsonObject R = new JsonObject();
		R.addProperty("result", RESULTADO);
		R.addProperty("loginCode", Text(Q, "loginCode"));
		Reply(x, 200, R.toString());
	}

	// cli/{request}/{pragma}[/{hwid}]
	private void Cli(HttpExchange x) throws IOException {
		String[] P = x.getRequestURI().getPath().split("/");
		if (P.length < 4 || !CLI.contains(P[2]))
			Reply(x, 404, "UNKNOWN REQUEST");
		else if (P[2].equals("isok") || P[2].equals("usecli"))
			Reply(x, 200, P.length < 5 ? "NO HWID" : "NO SEAT FOR " + P[4]);
		else
			Reply(x, 200, "NO SEATS FOR " + P[3]);
	}

	private static String Text(JsonObject o, String name) {
		return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString().trim() : "";
	}

	private static String Body(HttpExchange x) throws IOException {
		try (InputStream IN = x.getRequestBody()) {
			ByteArrayOutputStream B = new ByteArrayOutputStream();
			byte[] BUF = new byte[4096];
			for (int n; (n = IN.read(BUF)) > 0; )
				B.write(BUF, 0, n);
			return new String(B.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static void Reply(HttpExchange x, int status, String body) throws IOException {
		byte[] B = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, B.length);
		try (OutputStream OUT = x.getResponseBody()) {
			OUT.write(B);
		}
	}

	public static void main(String[] args) throws IOException {
		LicenseServer S = Start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Licence server stand-in on http://localhost:" + S.getPort() + "/ (refuses every licence)");
	}
}
