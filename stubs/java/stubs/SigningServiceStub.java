package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rendatec.desktop.module.digitalsignature.model.ClientVersionDto;

/**
 * Stand-in for the bank's signing service (desktop.service.host), which can't be had here: an
 * HTTP server on localhost that keeps tramits in memory by tramitId.
 * <ul>
 * <li>POST /tramits and PUT /tramits store the body, a Request or Response as JSON, as the
 * resultContent of the tramit with its tramitId.</li>
 * <li>GET /tramits?tramitId=X answers that tramit as JSON with its resultContent, 404 when there is
 * none.</li>
 * <li>GET /updates?version=V answers a ClientVersionDto, updated when V is the latest version the
 * stand-in was started with.</li>
 * </ul>
 * Started as: java stubs.SigningServiceStub LATEST_VERSION [PORT], port 8080 by default.
 */
public final class SigningServiceStub {

	private final Map<String, String> tramits = new ConcurrentHashMap<String, String>();
	private final ObjectMapper mapper = new ObjectMapper();
	private final String latestVersion;
	private HttpServer server;

	public SigningServiceStub(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tramits", this::tramits);
		server.createContext("/updates", this::updates);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored JSON text of a tramit, or null. */
	public String resultContent(String tramitId) {
		return tramits.get(tramitId);
	}

	private void tramits(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		if ("POST".equals(method) || "PUT".equals(method)) {
			String body = read(exchange.getRequestBody());
			String tramitId = mapper.readTree(body).path("tramitId").asText(null);
			if (tramitId == null) {
				answer(exchange, 400, null);
				return;
			}
			tramits.put(tramitId, body);
			answer(exchange, 200, null);
		} else if ("GET".equals(method)) {
			String tramitId = queryParam(exchange, "tramitId");
			String content = tramitId == null ? null : tramits.get(tramitId);
			if (content == null) {
				answer(exchange, 404, null);
				return;
			}
			Map<String, String> tramit = new LinkedHashMap<String, String>();
			tramit.put("tramitId", tramitId);
			tramit.put("resultContent", content);
			answer(exchange, 200, tramit);
		} else {
			answer(exchange, 405, null);
		}
	}

	private void updates(HttpExchange exchange) throws IOException {
		String version = queryParam(exchange, "version");
		answer(exchange, 200, new ClientVersionDto(latestVersion.equals(version), null));
	}

	private static String queryParam(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(name)) {
					return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private void answer(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream body = in) {
			return new String(body.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		new SigningServiceStub(args[0]).start(port);
		System.out.println("Signing service stand-in on http://localhost:" + port);
	}
}
