/*
 * Runs an in-memory HTTP server on the loopback address, at the port and path of the given base
 * URL, and answers each request with JSON according to the part of its path after that base.
 * Accounts, products, receipt tokens, hosts and log records live in public collections that
 * callers can fill and inspect. Every request reads or changes them while holding the server
 * object's lock.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (not rebuilt), on loopback at the settings' GS_URL. It keeps in
 * memory the accounts (by auth code), the product list, the VM host list, the receipts taken and the
 * log records, and answers the app's addresses (common.UrlMaker) with JSON and real statuses.
 */
public class GameServer implements HttpHandler {
	public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	/** SKU → price */
	public final Map<String, Integer> products = new LinkedHashMap<>();
	public final List<String> hosts = new ArrayList<>();
	public final Set<String> receipts = new HashSet<>();
	public final List<JSONObject> logs = new ArrayList<>();
	private HttpServer mServer;

	public static GameServer start(String baseUrl) throws IOException {
		URL url = new URL(baseUrl);
		GameServer game = new GameServer();
		game.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		game.mServer.createContext(url.getPath(), game);
		game.mServer.start();
		return game;
	}

	public void stop() {
		mServer.stop(0);
	}

	private JSONObject byFacebookId(String facebookId) {
		for (JSONObject account : accounts.values()) {
			if (facebookId.equals(account.optString("facebook_id"))) {
				return account;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = HttpURLConnection.HTTP_OK;
		JSONObject out = new JSONObject();
		try {
			JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			String facebookId = in.optString("facebook_id");
			synchronized (this) {
				switch (path) {
				case "account/create":
					String termId = in.optString("term_id");
					out.put("term_id", termId.isEmpty() ? UUID.randomUUID().toString() : termId)
						.put("auth_code", UUID.randomUUID().toString())
						.put("invitation_code", UUID.randomUUID().toString().substring(0, 8).toUpperCase())
						.put("facebook_id", facebookId.isEmpty() ? null : facebookId)
						.put("limit", 0);
					accounts.put(out.getString("auth_code"), out);
					status = HttpURLConnection.HTTP_CREATED;
					break;
				case "account/get":
					// by Facebook ID when the request has one, else by auth code
					JSONObject found = facebookId.isEmpty() ? accounts.get(in.optString("auth_code")) : byFacebookId(facebookId);
					if (found == null) {
						status = HttpURLConnection.HTTP_NOT_FOUND;
					} else {
						out = found;
					}
					break;
				case "account/link":
					JSONObject account = accounts.get(in.optString("auth_code"));
					JSONObject linked = byFacebookId(facebookId);
					if (account == null) {
						status = HttpURLConnection.HTTP_NOT_FOUND;
					} else if (facebookId.isEmpty() || (linked != null && linked != account)) {
						status = 433;
					} else {
						out = account.put("facebook_id", facebookId);
					}
					break;
				case "products":
					JSONArray list = new JSONArray();
					for (Map.Entry<String, Integer> product : products.entrySet()) {
						list.put(new JSONObject().put("sku", product.getKey()).put("price", product.getValue()));
					}
					out.put("products", list);
					break;
				case "purchase":
					if (!products.containsKey(in.optString("sku")) || !accounts.containsKey(in.optString("auth_code"))) {
						status = HttpURLConnection.HTTP_BAD_REQUEST;
						out.put("consume", false).put("info", "unknown product or account");
					} else if (!receipts.add(in.optString("token"))) {
						out.put("consume", true).put("info", "already credited");
					} else {
						status = HttpURLConnection.HTTP_CREATED;
						out.put("consume", true).put("info", "credited");
					}
					break;
				case "log":
					logs.add(in);
					break;
				case "vm/list":
					out.put("hosts", new JSONArray(hosts));
					break;
				default:
					status = HttpURLConnection.HTTP_NOT_FOUND;
				}
			}
		} catch (JSONException e) {
			status = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
