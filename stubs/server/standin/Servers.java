// Stand-in for the servers the app talks to, which are not rebuilt here: the ad server
// (https://ads-server.example/adv) and the game's server (https://game-server.example/puzzleattack/SS
// and https://www.game-server.example/puzzleattack/game/SS). It answers from what it was sent and
// what it stored. Run it on its own from the project root, as root for port 443:
//   java stubs/server/standin/Servers.java [adText adUrl adWeights adKeywords]
// The names point here through stubs/server/hosts (-Djdk.net.hosts.file) and its certificate is
// trusted through stubs/server/truststore.p12 (-Djavax.net.ssl.trustStore).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servers {
	static final String[] PROGRESS = { "easy", "medium", "hard", "easy2", "medium2", "hard2" };
	static final String[] LEVEL_FILES = { "easy", "lev0_dat", "medium", "lev1_dat", "hard", "lev2_dat" };

	/** Per uid: the highest value seen for each of PROGRESS. */
	public static final Map<String, int[]> progress = new ConcurrentHashMap<String, int[]>();
	/** Per uid: nick, comment, website. */
	public static final Map<String, String[]> profiles = new ConcurrentHashMap<String, String[]>();
	/** Per JSESSIONID: the result record of the online game, as text. */
	public static final Map<String, String> results = new ConcurrentHashMap<String, String>();
	/** Per JSESSIONID: how many levels it was served; each session plays the levels in order. */
	static final Map<String, Integer> served = new ConcurrentHashMap<String, Integer>();

	static String[] adv = { "Try our other games", "market://search?q=pname:biz.valdelix.puzzleattack", "1,1",
			"puzzle+games" };
	static HttpServer running;

	public static void main(String[] args) throws Exception {
		start(args);
		System.out.println("stand-in servers listening on 127.0.0.1:443");
	}

	/** Starts the server once; the ad settings are text, url, comma separated weights, keywords. */
	public static synchronized void start(String... settings) throws Exception {
		if (settings.length > 0) {
			adv = Arrays.copyOf(settings, 4);
		}
		if (running != null) {
			return;
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/adv", handler(Servers::adv));
		https.createContext("/puzzleattack/SS", handler(Servers::profile));
		https.createContext("/puzzleattack/game/SS", handler(Servers::game));
		https.start();
		running = https;
	}

	/** Stops the server, so the app finds it unreachable. */
	public static synchronized void stop() {
		if (running != null) {
			running.stop(0);
			running = null;
		}
	}

	interface Answer {
		void answer(HttpExchange ex, DataOutputStream out) throws Exception;
	}

	static HttpHandler handler(Answer a) {
		return ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int code = 200;
			try {
				a.answer(ex, new DataOutputStream(body));
			} catch (Exception e) {
				code = 400;
				body.reset();
			}
			ex.sendResponseHeaders(code, body.size() == 0 ? -1 : body.size());
			if (body.size() > 0) {
				ex.getResponseBody().write(body.toByteArray());
			}
			ex.close();
		};
	}

	static void adv(HttpExchange ex, DataOutputStream out) throws IOException {
		String[] weights = adv[2].split(",");
		out.writeUTF(adv[0]);
		out.writeUTF(adv[1]);
		out.writeByte(weights.length);
		for (String w : weights) {
			out.writeByte(Integer.parseInt(w.trim()));
		}
		out.writeUTF(adv[3]);
	}

	static void profile(HttpExchange ex, DataOutputStream out) throws Exception {
		Map<?, ?> map = (HashMap<?, ?>) new ObjectInputStream(ex.getRequestBody()).readObject();
		String uid = (String) map.get("uid");
		if ("profile".equals(map.get("action"))) {
			profiles.put(uid, new String[] { (String) map.get("nick"), (String) map.get("comment"),
					(String) map.get("website") });
		} else if ("synchronizeProgress".equals(map.get("action"))) {
			int[] held = progress.computeIfAbsent(uid, k -> new int[PROGRESS.length]);
			synchronized (held) {
				for (int i = 0; i < PROGRESS.length; i++) {
					held[i] = Math.max(held[i], (Integer) map.get(PROGRESS[i]));
				}
				String[] p = profiles.getOrDefault(uid, new String[] { "", "", "" });
				out.writeInt(held[0]);
				out.writeInt(held[1]);
				out.writeInt(held[2]);
				out.writeUTF(p[0]);
				out.writeUTF(p[1]);
				out.writeUTF(p[2]);
				out.writeInt(held[3]);
				out.writeInt(held[4]);
				out.writeInt(held[5]);
			}
		} else {
			throw new IllegalArgumentException("unknown action");
		}
	}

	static void game(HttpExchange ex, DataOutputStream out) throws Exception {
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		if (!cookie.startsWith("JSESSIONID=")) {
			throw new IllegalArgumentException("no session");
		}
		String session = cookie.substring("JSESSIONID=".length()).replace(";", "");
		if ("POST".equals(ex.getRequestMethod())) {
			DataInputStream in = new DataInputStream(ex.getRequestBody());
			results.put(session, in.readUTF() + " " + in.readUTF() + " " + in.readLong() + " " + in.readLong() + " "
					+ in.readLong());
			return;
		}
		String d = ex.getRequestURI().getQuery().replace("d=", "");
		String file = null;
		for (int i = 0; i < LEVEL_FILES.length; i += 2) {
			if (LEVEL_FILES[i].equals(d)) {
				file = LEVEL_FILES[i + 1];
			}
		}
		byte[] levels;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				System.getProperty("standin.levels", "src/main/res/raw") + "/" + file))) {
			levels = (byte[]) in.readObject();
		}
		int start = (served.merge(session, 1, Integer::sum) - 1) % (levels.length / 21) * 21;
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(Arrays.copyOfRange(levels, start, start + 21));
		oos.flush();
	}
}
