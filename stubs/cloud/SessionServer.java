// Stand-in for the cloud session (sign-in) server that cRestfulSession calls; see the class comment.
package cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's cloud session server (a sign-in service), not a rebuild of it.
 * POST /session with {"data":{"email":..,"token":..}} issues a session token for any non-empty
 * e-mail and token: {"data":{"token":..}}. A request that carries "Authorization: Bearer <token>"
 * is checked first: a token past its lifetime gets 401 {"data":{"error":"Token has expired"}},
 * one it never issued "Invalid token". It listens on this machine only; the app finds it through
 * the "server_url" setting of its "SIOCLOUD" preferences.
 * Start: mvn -q -B compile && mvn -q -B exec:java -Dexec.mainClass=cloud.SessionServer -Dexec.args="PORT [LIFETIME_MS]"
 */
public class SessionServer {

	public long LIFETIME = 3600000;
	public int REQUESTS = 0;

	private final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
	private final HttpServer SERVER;

	public SessionServer(int port) throws Exception {
		SERVER = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		SERVER.createContext("/session", this::session);
		SERVER.start();
	}

	public int getPort() {
		return SERVER.getAddress().getPort();
	}

	public void stop() {
		SERVER.stop(0);
	}

	/** A new session token, valid for LIFETIME ms from now. */
	public String Issue() {
		String TOKEN = UUID.randomUUID().toString();
		TOKENS.put(TOKEN, System.currentTimeMillis() + LIFETIME);
		return TOKEN;
	}

	private void session(HttpExchange X) throws java.io.IOException {
		REQUESTS++;
		String ERROR = null, BEARER = X.getRequestHeaders().getFirst("Authorization");
		JsonObject DATA = null;
		try {
			DATA = JsonParser.parseString(read(X.getRequestBody())).getAsJsonObject().getAsJsonObject("data");
		} catch (Exception e) {
		}
		if (BEARER != null) {
			Long UNTIL = TOKENS.get(BEARER.replaceFirst("^Bearer ", ""));
			if (UNTIL == null)
				ERROR = "Invalid token";
			else if (UNTIL <= System.currentTimeMillis())
				ERROR = "Token has expired";
		}
		if (ERROR == null && (DATA == null || empty(DATA, "email") || empty(DATA, "token")))
			ERROR = "Invalid credentials";

		JsonObject REPLY = new JsonObject();
		if (ERROR == null)
			REPLY.addProperty("token", Issue());
		else
			REPLY.addProperty("error", ERROR);
		JsonObject BODY = new JsonObject();
		BODY.add("data", REPLY);
		System.out.println("session server: " + X.getRequestMethod() + " /session" + (BEARER == null ? "" : " with a session token")
				+ " -> " + (ERROR == null ? "200 new token" : "401 " + ERROR));

		byte[] OUT = BODY.toString().getBytes("UTF-8");
		X.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		X.sendResponseHeaders(ERROR == null ? 200 : 401, OUT.length);
		try (OutputStream O = X.getResponseBody()) {
			O.write(OUT);
		}
	}

	private static boolean empty(JsonObject O, String key) {
		return !O.has(key) || O.get(key).isJsonNull() || O.get(key).getAsString().isEmpty();
	}

	private static String read(InputStream IN) throws java.io.IOException {
		ByteArrayOutputStream DATA = new ByteArrayOutputStream();
		byte[] BUF = new byte[4096];
		for (int N; (N = IN.read(BUF)) > 0; )
			DATA.write(BUF, 0, N);
		return DATA.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		SessionServer S = new SessionServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1)
			S.LIFETIME = Long.parseLong(args[1]);
		System.out.println("session server on http://localhost:" + S.getPort() + "/session (set SIOCLOUD server_url to http://localhost:" + S.getPort() + "/)");
	}
}
