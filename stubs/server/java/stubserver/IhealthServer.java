// Stand-in for the app's server (stubs/server): router methods on port 5000, hospital pages and the APK download on port 5050,
// of the address the app's ihealth.host setting names (127.0.0.1 unless set).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IhealthServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Store store = new Store();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ihealth-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer api, web;

	/** 新开一个实例（数据从 data.json 重新载入） */
	public static IhealthServer start() {
		IhealthServer s = new IhealthServer();
		String host = System.getProperty("ihealth.host", "127.0.0.1");
		try {
			s.api = HttpServer.create(new InetSocketAddress(host, 5000), 0);
			s.api.createContext("/ihealthmobile/router", s::router);
			s.web = HttpServer.create(new InetSocketAddress(host, 5050), 0);
			s.web.createContext("/hospital/", s::page);
			s.web.createContext("/manageweb/manage/apk.action", s::apk);
		} catch (IOException e) {
			s.stop();
			throw new UncheckedIOException(e);
		}
		for (HttpServer h : new HttpServer[] { s.api, s.web }) {
			h.setExecutor(s.pool);
			h.start();
		}
		return s;
	}

	public void stop() {
		if (api != null)
			api.stop(0);
		if (web != null)
			web.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("IhealthServer: port 5000 /ihealthmobile/router , port 5050 /hospital/");
		Thread.currentThread().join();
	}

	/** 用户会收到的短信验证码（最近一次发给该手机号的） */
	public String lastCode(String mobile) {
		return store.lastCode(mobile);
	}

	/** 发布一个更新的版本，之后 getNewsion 回答它 */
	public void publishVersion(String version, byte[] file) {
		store.publish(version, file);
	}

	/** 收到的意见反馈（已解密） */
	public List<String> feedback() {
		return store.feedback();
	}

	/** 该手机号用户当前的 MD5 密码 */
	public String passwordOf(String phone) {
		return store.passwordOf(phone);
	}

	private void router(HttpExchange x) throws IOException {
		Map<String, Object> r;
		try {
			Map<String, String> p = query(x.getRequestURI().getRawQuery());
			p.putAll(query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			r = store.call(p.get("method"), p);
		} catch (Exception e) {
			e.printStackTrace();
			r = Store.fail("服务器异常");
		}
		send(x, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	private void page(HttpExchange x) throws IOException {
		String name = URLDecoder.decode(utf8(x.getRequestURI().getRawPath()).substring("/hospital/".length()), "UTF-8");
		byte[] b = name.isEmpty() ? null : resource("hospital/" + name);
		if (b == null)
			send(x, 404, "text/html;charset=UTF-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
		else
			send(x, 200, "text/html;charset=UTF-8", b);
	}

	private void apk(HttpExchange x) throws IOException {
		Map<String, String> p = query(x.getRequestURI().getRawQuery());
		byte[] b = store.file(p.get("id"), p.get("filePath"));
		send(x, b == null ? 404 : 200, "application/vnd.android.package-archive", b == null ? new byte[0] : b);
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Connection", "close");
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(x.getRequestMethod());
		if (head)
			x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		x.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
		x.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : utf8(raw).split("&")) {
				String[] a = kv.split("=", 2);
				if (!a[0].isEmpty())
					m.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
			}
		return m;
	}

	// 请求行按 ISO-8859-1 读入：未转义的中文（如 /hospital/心内科.html）还原成 UTF-8
	private static String utf8(String s) {
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static byte[] resource(String path) {
		try (InputStream in = IhealthServer.class.getResourceAsStream("/stubserver/" + path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
