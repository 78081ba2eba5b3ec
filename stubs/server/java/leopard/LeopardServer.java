/*
 * Stands in for the app's backend (the "leopard" server, which can't be had): a small HTTP server on
 * the JDK's com.sun.net.httpserver, written from the app's callers (shared/API.md). It answers every
 * endpoint under /leopard/mobile/ from an in-memory store (LeopardApi) seeded from
 * stubs/server/seed.json, and serves files under /leopard/ (file_base/, course_base/, materials)
 * from a temporary folder holding the seed's placeholder files and the uploads.
 *
 * Tests: LeopardServer.start(port) / start(), reset(), stop(). Alone:
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=leopard.LeopardServer
 */
package leopard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LeopardServer implements HttpHandler {

	/** A file part of a multipart body. */
	public static class Part {
		public String fileName;
		public byte[] data;
	}

	private static LeopardServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	private final File root;
	private final String baseUrl;
	private final LeopardApi api;

	private LeopardServer(int port) throws IOException {
		String url = System.getProperty("leopard.url");
		baseUrl = url != null ? url.replaceAll("/+$", "") : "http://127.0.0.1:" + port;
		root = Files.createTempDirectory("leopard").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				delete(root);
			}
		});
		api = new LeopardApi(root, baseUrl);
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/leopard/", this);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "leopard-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on the port of the system property leopard.url (default 18080). */
	public static LeopardServer start() {
		int port = URI.create(System.getProperty("leopard.url", "http://127.0.0.1:18080")).getPort();
		return start(port < 0 ? 80 : port);
	}

	/** Starts the server on this loopback port; if it already runs there, returns that one as it is. */
	public static synchronized LeopardServer start(int port) {
		if (running != null && running.http.getAddress().getPort() == port)
			return running;
		try {
			running = new LeopardServer(port);
			return running;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stops the server and drops its files. */
	public synchronized void stop() {
		http.stop(0);
		pool.shutdownNow();
		delete(root);
		synchronized (LeopardServer.class) {
			if (running == this)
				running = null;
		}
	}

	/** Back to the seed: the store is reloaded, uploads are dropped and the placeholders rewritten. */
	public void reset() {
		synchronized (api) {
			File[] old = root.listFiles();
			if (old != null)
				for (File f : old)
					delete(f);
			String seed = System.getProperty("leopard.seed", "stubs/server/seed.json");
			try {
				api.load(new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8));
				for (Object path : api.table("files"))
					placeholder(new File(root, path.toString()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The store's table of that name (e.g. "users", "topics", "results"), for tests to read what was stored. */
	public com.alibaba.fastjson.JSONArray table(String name) {
		return api.table(name);
	}

	public String baseUrl() {
		return baseUrl;
	}

	public static void main(String[] args) throws Exception {
		LeopardServer server = start();
		System.out.println("leopard server: " + server.baseUrl + "/leopard/mobile/ (files under " + server.root + ")");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/leopard/mobile/")) {
				serveFile(ex, path.substring("/leopard/".length()));
				return;
			}
			String name = path.substring("/leopard/mobile/".length()).replaceAll("\\.xhtml$", "");
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Part> files = new HashMap<String, Part>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, boundary(type), params, files);
			else if (body.length > 0)
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			Object reply;
			int status = 200;
			synchronized (api) {
				try {
					reply = api.call(name, params, files);
				} catch (LeopardApi.Fail f) {
					status = f.status;
					reply = LeopardApi.reply("", f.getMessage());
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
					.getBytes(StandardCharsets.UTF_8);
			send(ex, status, "application/json;charset=UTF-8", out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", ("no file " + rel).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		if (!head)
			os.write(body);
		os.close();
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("png"))
			return "image/png";
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("pdf"))
			return "application/pdf";
		if (ext.equals("mp4"))
			return "video/mp4";
		if (ext.equals("3gp"))
			return "video/3gpp";
		if (ext.equals("html"))
			return "text/html;charset=UTF-8";
		return "application/octet-stream";
	}

	/** Parses name=value pairs; a blank name ("=value") is kept under "". The last value of a name wins. */
	static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static String boundary(String type) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		return m.find() ? m.group(1) : "";
	}

	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					Part p = new Part();
					p.fileName = fileName;
					p.data = data;
					files.put(name, p);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Writes a plain placeholder for a seed path: a solid circle PNG, a one-page PDF, a bare MP4 header, or a line of text. */
	static void placeholder(File f) throws IOException {
		f.getParentFile().mkdirs();
		String name = f.getName().toLowerCase();
		byte[] data;
		if (name.endsWith(".png"))
			data = png(48, 48, name.hashCode());
		else if (name.endsWith(".pdf"))
			data = pdf(f.getName());
		else if (name.endsWith(".mp4") || name.endsWith(".3gp"))
			data = new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
					'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		else
			data = ("placeholder " + f.getName() + "\n").getBytes(StandardCharsets.UTF_8);
		Files.write(f.toPath(), data);
	}

	private static byte[] png(int w, int h, int seed) throws IOException {
		int rgb = 0x404040 | (seed & 0xbfbfbf);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				double dx = x - w / 2.0 + 0.5, dy = y - h / 2.0 + 0.5;
				boolean in = dx * dx + dy * dy <= (w / 2.0) * (h / 2.0);
				raw.write(in ? rgb >> 16 & 255 : 255);
				raw.write(in ? rgb >> 8 & 255 : 255);
				raw.write(in ? rgb & 255 : 255);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] pdf(String title) {
		String text = "BT /F1 18 Tf 40 100 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] at = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			at[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int a : at)
			sb.append(String.format("%010d 00000 n \n", a));
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
