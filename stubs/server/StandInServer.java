// Stand-in for the game maker's servers (games.example, games-service.example, levels.example and
// adnetwork.example): a plain local program, not the real service. It answers the requests the
// game's code makes, computing each answer from the requests it got and from its settings file.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: java -cp target/stub-server StandInServer [--keystore FILE] [--password PW]
 * [--http PORT] [--https PORT] [--parent PID] [SETTINGS_FILE ...]
 * <p>
 * Settings files are plain properties files read again on every request; a later file overrides an
 * earlier one, and a missing file counts as empty. A system property "stub.KEY" overrides KEY.
 * With --parent the server exits when that process ends.
 */
public class StandInServer {

	static final List<File> settingsFiles = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		String keystore = "target/stub.jks";
		String password = "stubpass";
		int httpPort = 80;
		int httpsPort = 443;
		long parent = -1;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--keystore": keystore = args[++i]; break;
			case "--password": password = args[++i]; break;
			case "--http": httpPort = Integer.parseInt(args[++i]); break;
			case "--https": httpsPort = Integer.parseInt(args[++i]); break;
			case "--parent": parent = Long.parseLong(args[++i]); break;
			default: settingsFiles.add(new File(args[i]));
			}
		}

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", StandInServer::handle);
		http.setExecutor(Executors.newCachedThreadPool());

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", StandInServer::handle);
		https.setExecutor(Executors.newCachedThreadPool());

		http.start();
		https.start();
		System.out.println("stand-in server up on 127.0.0.1:" + httpPort + " and :" + httpsPort);

		if (parent > 0) {
			final long parentPid = parent;
			Thread watch = new Thread(() -> {
				while (ProcessHandle.of(parentPid).map(ProcessHandle::isAlive).orElse(false)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
				System.out.println("parent " + parentPid + " ended, stopping");
				System.exit(0);
			});
			watch.setDaemon(true);
			watch.start();
		}
	}

	// ---------------------------------------------------------------- settings

	static Properties settings() {
		Properties p = new Properties();
		for (File f : settingsFiles) {
			if (!f.isFile()) continue;
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				System.err.println("cannot read " + f + ": " + e);
			}
		}
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("stub.")) p.setProperty(name.substring(5), System.getProperty(name));
		}
		return p;
	}

	static String setting(Properties p, String key, String def) {
		String v = p.getProperty(key);
		return v == null ? def : v.trim();
	}

	static int intSetting(Properties p, String key, int def) {
		try {
			return Integer.parseInt(setting(p, key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- routing

	static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery());
			Properties s = settings();
			String path = req.path;
			if (path.equals("/wp-content/records/index.php") || path.equals("/wp-content/scores/index.php")) {
				reply = RecordsStandIn.handle(req, s);
			} else if (path.equals("/wp-content/records/ranks/index.php")) {
				reply = DuelsStandIn.handle(req, s);
			} else if (path.equals("/wp-content/levels/index.php")) {
				reply = TrackerStandIn.handle(req, s);
			} else if (path.equals("/wp-content/share/index.php")) {
				reply = SharesStandIn.handle(req, s);
			} else if (path.startsWith("/wp-content/advert/")) {
				reply = AdsStandIn.handle(req, s);
			} else if (path.equals("/wp-content/booster/index.php")) {
				reply = AdsStandIn.booster(req, s);
			} else {
				reply = Reply.notFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", new byte[0]);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status + " " + reply.body.length + "b");
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		}
		ex.close();
	}

	// ---------------------------------------------------------------- request and reply

	/** A reply body is sent exactly as given: no trailing newline is ever added. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply xml(String s) {
			return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply png(byte[] b) {
			return new Reply(200, "image/png", b);
		}

		static Reply empty() {
			return new Reply(200, "text/plain", new byte[0]);
		}

		static Reply notFound() {
			return new Reply(404, "text/plain", new byte[0]);
		}
	}

	/**
	 * The query as sent. A bare flag ("start_duel") is a key with the value "". Values are kept raw
	 * because the clients differ: some percent-encode (android.net.Uri.encode), some send values as
	 * they are; {@link #signed} picks the decoding under which the request's hash matches.
	 */
	static final class Request {
		final String path;
		final Map<String, String> raw = new LinkedHashMap<>();

		Request(String path, String rawQuery) {
			this.path = path == null ? "" : path;
			if (rawQuery == null) return;
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				if (i < 0) raw.put(pair, "");
				else raw.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}

		boolean has(String key) {
			return raw.containsKey(key);
		}

		/** Form-decoded value ("+" is a space), or null when absent. */
		String get(String key) {
			String v = raw.get(key);
			return v == null ? null : decode(v, 0);
		}

		String get(String key, String def) {
			String v = get(key);
			return v == null ? def : v;
		}

		/**
		 * Returns the decoded parameters when the "hash" parameter equals H(values of keys joined),
		 * trying form decoding, percent decoding without "+", then the raw text; else null. A key
		 * in optionalKeys that is absent joins as "".
		 */
		Map<String, String> signed(Properties s, String[] keys, String... optionalKeys) {
			String hash = raw.get("hash");
			if (hash == null) return null;
			List<String> opt = java.util.Arrays.asList(optionalKeys);
			for (int mode = 0; mode < 3; mode++) {
				Map<String, String> dec = new LinkedHashMap<>();
				try {
					for (Map.Entry<String, String> e : raw.entrySet()) {
						dec.put(e.getKey(), decode(e.getValue(), mode));
					}
				} catch (IllegalArgumentException e) {
					continue;
				}
				StringBuilder joined = new StringBuilder();
				boolean complete = true;
				for (String k : keys) {
					String v = dec.get(k);
					if (v == null) {
						if (!opt.contains(k)) {
							complete = false;
							break;
						}
						v = "";
					}
					joined.append(v);
				}
				if (complete && hash.equalsIgnoreCase(hash(s, joined.toString()))) return dec;
			}
			return null;
		}

		static String decode(String v, int mode) {
			if (mode == 2) return v;
			if (mode == 1) v = v.replace("+", "%2B");
			return URLDecoder.decode(v, StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- signing

	/** The game's HashUtil.getHash: sha1hex(sha1hex(x) + sha1hex(salt)), lowercase hex. */
	static String hash(Properties s, String x) {
		String salt = setting(s, "hash.salt", "SCORE_HASH_SALT_PLACEHOLDER");
		return sha1(sha1(x) + sha1(salt));
	}

	static String sha1(String x) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(x.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
