// Stand-in for the game's server and for Twitter's API, on this machine only. It keeps its state in
// memory and works each answer out from the request. Plain HTTP (the server_url setting's port):
// msaccount_android_ref.do, msbuy_object_averify.do, mscard_result_a.do, msrank_update.do, and the
// chart, music and card image files of stubs/standin/files. HTTPS (the Twitter settings' port, with
// the key that the build makes in target/standin.p12): oauth/access_token (xAuth) and
// 1.1/statuses/update.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	/** Cards that an account's deck holds. */
	public static final int DECK_SIZE = 5;
	private static final Path FILES = Paths.get("stubs", "standin", "files");

	private final HttpServer http;
	private final HttpsServer https;
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, Integer> decks = new HashMap<String, Integer>();
	private final Map<String, String> twitterTokens = new HashMap<String, String>();
	/** The statuses posted to Twitter, in order. */
	public final ArrayList<String> statuses = new ArrayList<String>();

	public GameServer(int httpPort, int httpsPort) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", new Handler() {
			String answer(HttpExchange exchange, String page, Map<String, String> form) throws Exception {
				if (page.equals("msaccount_android_ref.do"))
					return account(form);
				if (page.equals("msbuy_object_averify.do"))
					return verifyPurchase(form);
				if (page.equals("mscard_result_a.do"))
					return cards(form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
				if (page.equals("msrank_update.do"))
					return rank(form);
				return null;
			}
		});
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", new Handler() {
			String answer(HttpExchange exchange, String page, Map<String, String> form) throws Exception {
				if (page.equals("oauth/access_token"))
					return twitterSignIn(form);
				if (page.equals("1.1/statuses/update.json"))
					return twitterStatus(exchange, form);
				return null;
			}
		});
	}

	public GameServer start() {
		http.start();
		https.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private String account(Map<String, String> form) throws JSONException {
		String uid = form.get("accountuid");
		synchronized (accounts) {
			if ("N".equals(uid)) {
				int n = accounts.size() + 1;
				uid = "A" + (1000 + n);
				accounts.put(uid, new JSONObject().put("accountuid", uid).put("nick", "Player" + n)
						.put("ref_uid", "R" + (1000 + n)));
			}
			JSONObject account = accounts.get(uid);
			return account == null ? new JSONObject().put("code", "EMPTY").toString()
					: new JSONObject(account.toString()).put("code", "OK").toString();
		}
	}

	private String verifyPurchase(Map<String, String> form) throws JSONException {
		try {
			new JSONObject(form.get("receipt_json")).getJSONArray("orders");
		} catch (JSONException | NullPointerException e) {
			return new JSONObject().put("code", "FAIL").toString();
		}
		return new JSONObject().put("code", "OK").put("receipt", form.get("receipt")).toString();
	}

	private String cards(Map<String, String> form, String base) throws JSONException {
		String uid = form.get("accountuid");
		synchronized (decks) {
			int held = decks.containsKey(uid) ? decks.get(uid) : 0;
			if (held >= DECK_SIZE)
				return new JSONObject().put("code", "NOTENOUGHDECK").toString();
			decks.put(uid, held + 1);
		}
		JSONArray value = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			value.put(new JSONObject().put("carduid", "C" + i + "-" + form.get("trakuid"))
					.put("image", base + "card" + i + ".png").put("big_image", base + "card_big.png"));
		}
		return new JSONObject().put("code", "OK").put("value", value).toString();
	}

	private String rank(Map<String, String> form) throws Exception {
		String expected = md5("T" + form.get("score") + "sC" + form.get("score2") + "A" + form.get("accountuid"));
		return new JSONObject().put("code", expected.equals(form.get("score3")) ? "OK" : "FAIL").toString();
	}

	private String twitterSignIn(Map<String, String> form) {
		String name = form.get("x_auth_username");
		String password = form.get("x_auth_password");
		// Any non-empty name and password sign in here, and a missing one gets a 404; Twitter's
		// xAuth checks the credentials and refuses wrong ones with a 401.
		if (name == null || name.isEmpty() || password == null || password.isEmpty())
			return null;
		String token = "T-" + name + "-" + System.nanoTime();
		synchronized (twitterTokens) {
			twitterTokens.put(token, name);
		}
		// The user_id is 1 for every name, whereas Twitter gives each account its own id.
		return "oauth_token=" + token + "&oauth_token_secret=S-" + token + "&user_id=1&screen_name=" + name;
	}

	private String twitterStatus(HttpExchange exchange, Map<String, String> form) throws JSONException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String name = null;
		// Only the oauth_token quoted in the Authorization header is matched, and the OAuth
		// signature is never checked; Twitter refuses an unsigned or wrongly signed request with a
		// 401, where an unknown token here gets a 404.
		synchronized (twitterTokens) {
			for (Map.Entry<String, String> token : twitterTokens.entrySet()) {
				if (authorization != null && authorization.contains("oauth_token=\"" + token.getKey() + "\""))
					name = token.getValue();
			}
		}
		// Any status is kept, even a repeat of the last one or an overlong one; Twitter refuses a
		// duplicate or too-long status with a 403.
		if (name == null || form.get("status") == null)
			return null;
		synchronized (statuses) {
			statuses.add(form.get("status"));
		}
		String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		// The id is the count of statuses posted so far, so the first post gets 1 and the second
		// gets 2, and the user id is always 1; Twitter's ids are large values of its own.
		return new JSONObject().put("id", statuses.size()).put("id_str", "" + statuses.size())
				.put("text", form.get("status")).put("created_at", now)
				.put("user", new JSONObject().put("id", 1).put("name", name).put("screen_name", name)
						.put("created_at", now)).toString();
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes()))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Answers a POST with answer(), 404 where it gives null; a GET with a file of stubs/standin/files. */
	private abstract static class Handler implements HttpHandler {

		abstract String answer(HttpExchange exchange, String page, Map<String, String> form) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String page = exchange.getRequestURI().getPath().substring(1);
			byte[] body = null;
			try {
				if (exchange.getRequestMethod().equals("GET")) {
					Path file = FILES.resolve(page).normalize();
					if (file.startsWith(FILES) && Files.isRegularFile(file))
						body = Files.readAllBytes(file);
				} else {
					String reply = answer(exchange, page, form(exchange));
					if (reply != null)
						body = reply.getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		}

		/** The fields of a multipart/form-data or a form-urlencoded body, and of the query. */
		private static Map<String, String> form(HttpExchange exchange) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(bytes);
			String body = bytes.toString(StandardCharsets.UTF_8);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> form = new HashMap<String, String>();
			if (type.startsWith("multipart/form-data")) {
				String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
				for (String part : body.split(boundary)) {
					int name = part.indexOf("name=\"");
					int value = part.indexOf("\r\n\r\n");
					if (name >= 0 && value >= 0 && part.endsWith("\r\n"))
						form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
								part.substring(value + 4, part.length() - 2));
				}
			} else {
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return form;
		}
	}
}
