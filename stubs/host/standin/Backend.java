package standin;

import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.FTP;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the locker company's server (the real one commands the lockers, signs couriers in and takes
 * payments), for WeChat's sign-in server, for the image host and for the FTP host of the update package.
 * HTTPS on 443 answers every /FBNICMS/... path whatever host the URL names (plain HTTP on 80 refuses them), and
 * api.weixin.qq.com/sns/...; FTP on 21 serves target/standin-ftp to the account utils.FTP signs in with.
 * The state lives in memory, seeded from stubs/host/seed.json; answers are computed from it and the request.
 */
public final class Backend {
	/** One call's answer, computed from the decoded query parameters. */
	interface Handler {
		Object answer(Map<String, String> p);
	}

	static final String WX_HOST = "api.weixin.qq.com";
	private static final String SEED = "stubs/host/seed.json";
	private static final File FTP_HOME = new File("target/standin-ftp");
	private static final String STORE_PASSWORD = "standin";
	private static final String OWNER_THREAD = "standin-owner";

	/** /FBNICMS/... handlers by the last path segment without ".action". */
	private static final Map<String, Handler> HANDLERS = new HashMap<>();
	/** api.weixin.qq.com handlers by path. */
	private static final Map<String, Handler> WX = new HashMap<>();
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] PNG = png(32, 32);

	private static State state;
	private static HttpServer http;
	private static HttpsServer https;
	private static FtpServer ftp;

	static {
		AccountApi.register(HANDLERS);
		MoneyApi.register(HANDLERS);
		ParcelApi.register(HANDLERS);
		WeChatApi.register(WX);
	}

	private Backend() {
	}

	/**
	 * Starts the servers once; later calls do nothing. Servers that another class loader (another Robolectric
	 * sandbox) started in this JVM are stopped first, so the caller's state is the one served.
	 */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals(OWNER_THREAD)) {
					t.interrupt();
					t.join();
				}
			}
			if (state == null) {
				reset();
			}
			SSLContext tls = tls();
			http = HttpServer.create(new InetSocketAddress(80), 0);
			https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", Backend::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-http");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
			ftp = ftp();
			Thread owner = new Thread(() -> {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					stop();
				}
			}, OWNER_THREAD);
			owner.setDaemon(true);
			owner.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in backend failed to start", e);
		}
	}

	private static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (ftp != null) {
			ftp.stop();
		}
		http = null;
		https = null;
		ftp = null;
	}

	/** Re-reads the seed: every call made so far is forgotten. */
	public static synchronized void reset() {
		try {
			String json = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
			state = new Gson().fromJson(relativeDates(json), State.class);
			File apk = new File(FTP_HOME, state.version.filepath);
			apk.getParentFile().mkdirs();
			byte[] body = new byte[64 * 1024];
			byte[] name = ("stand-in update package " + state.version.version + "\n").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, body, 0, name.length);
			Files.write(apk.toPath(), body);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SEED, e);
		}
	}

	/** Seed dates written "today-N" or "today+N" (days) become yyyy-MM-dd dates counted from the day of reading. */
	private static String relativeDates(String json) {
		Matcher m = Pattern.compile("\"today([+-]\\d+)").matcher(json);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, "\"" + LocalDate.now().plusDays(Integer.parseInt(m.group(1))));
		}
		return m.appendTail(out).toString();
	}

	public static synchronized State state() {
		if (state == null) {
			reset();
		}
		return state;
	}

	public static State.Courier courier(String phone) {
		return state().courierByPhone(phone);
	}

	public static List<State.Parcel> parcels() {
		return state().parcels;
	}

	/** A fresh WeChat authorization code for that identity, as the WeChat app hands to the app after sign-in. */
	public static synchronized String issueWxCode(String unionId) {
		String code = token();
		state().wxCodes.put(code, unionId);
		return code;
	}

	static String token() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	/** The JSON envelope the app's beans read. code is an Integer, or a String where the bean's returnCode is one. */
	static Map<String, Object> reply(Object code, String msg, Object data) {
		return obj("returnCode", code, "returnMsg", msg, "data", data);
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Handler h = null;
			if (path.startsWith("/FBNICMS/") && ex instanceof HttpsExchange) {
				String action = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.action$", "");
				h = HANDLERS.get(action);
				if (state().failingCalls.contains(action)) {
					send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (h != null && !signatureOk(query)) {
					send(ex, 403, "text/plain", "bad founderbn".getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else if (host.equals(WX_HOST)) {
				h = WX.get(path);
			}
			if (h != null) {
				Object answer;
				try {
					synchronized (Backend.class) {
						answer = h.answer(params(query));
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("images.example") || path.toLowerCase().matches(".*\\.(png|jpe?g)$")) {
				send(ex, 200, "image/png", PNG);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The founderbn signature matches the other parameters, in the order sent, by the app's own rule. */
	private static boolean signatureOk(String query) {
		StringBuilder pairs = new StringBuilder();
		String founderbn = null;
		for (Map.Entry<String, String> e : params(query).entrySet()) {
			if (e.getKey().equals("founderbn")) founderbn = e.getValue();
			else if (!e.getKey().equals("AppTest")) pairs.append(e.getKey()).append('=').append(e.getValue());
		}
		return FBNCAUtils.sign(pairs.toString()).equals(founderbn);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Query parameters in order, values decoded. A part with no "=" but percent escapes is a whole query that the
	 * caller encoded at once (FBNCAUtils.toChineseEncode): it is decoded first and then split.
	 */
	static Map<String, String> params(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		if (query == null) {
			return p;
		}
		for (String part : query.split("&")) {
			if (part.indexOf('=') < 0 && part.contains("%") && decode(part).contains("=")) {
				for (String inner : decode(part).split("&")) {
					put(p, inner, false);
				}
			} else if (!part.isEmpty()) {
				put(p, part, true);
			}
		}
		return p;
	}

	private static void put(Map<String, String> p, String part, boolean decode) {
		int i = part.indexOf('=');
		String key = i < 0 ? part : part.substring(0, i);
		String value = i < 0 ? "" : part.substring(i + 1);
		p.put(decode ? decode(key) : key, decode ? decode(value) : value);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * The server's TLS context for every host name in stubs/hosts, from a self-signed certificate made at each start
	 * by the JDK's keytool. The certificate alone becomes this JVM's trust store.
	 */
	private static SSLContext tls() throws Exception {
		File keyFile = new File("target/standin-keystore.p12");
		keyFile.getAbsoluteFile().getParentFile().mkdirs();
		keyFile.delete();
		StringBuilder san = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length > 1) {
				san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(parts[1]);
			}
		}
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + WX_HOST, "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", keyFile.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);

		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry(WX_HOST, keys.getCertificate("standin"));
		File trustFile = new File("target/standin-truststore.p12").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, STORE_PASSWORD.toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		return server;
	}

	private static FtpServer ftp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(FTP.PORT);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP.USER);
		user.setPassword(FTP.PASSWORD);
		user.setHomeDirectory(FTP_HOME.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new ConcurrentLoginPermission(0, 0)));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** A solid light-grey RGB PNG: signature, IHDR, one zlib IDAT, IEND, each chunk with its CRC. */
	private static byte[] png(int width, int height) {
		try {
			byte[] pixels = new byte[height * (1 + width * 3)];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = i % (1 + width * 3) == 0 ? 0 : (byte) 0xDD;
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
				z.write(pixels);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(d, "IDAT", idat.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt(data.length);
		d.write(name);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
