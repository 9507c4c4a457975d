// Stand-in for the app's own server (UrlUtils.URL) and for the two WeChat sign-in calls, written
// for this project from the app's calls: it keeps its state in memory, seeded from
// stubs/server/data, and answers from it. Run: main [port] (default 8080), bound to 127.0.0.1.
package com.quavanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. Endpoints register under a key: "market/X" for /index.php?…&amp;a=X and
 * /gc/market/X, "user/X" for /v3/user/X, "wap/X" for /v3/wap/X, and the path without its leading
 * '/' for anything else (e.g. "sns/userinfo"). A handler returns the reply object, written as
 * JSON (or a {@link Reply.Raw} as is), always with HTTP 200.
 */
public class StubServer {

	/** One endpoint. Runs while holding the state's lock. */
	public interface Handler {
		Object handle(Req req) throws IOException;
	}

	/** Seed folder; the system property stubserver.data overrides it. */
	public static final String DATA = "stubs/server/data";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final State state;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private boolean log = Boolean.getBoolean("stubserver.log");

	private StubServer(State state, int port) throws IOException {
		this.state = state;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Media media = new Media(state);
		http.createContext("/", this::dispatch);
		http.createContext("/download", media::download);
		http.createContext("/static/", media::staticImage);
		http.createContext("/upload/", media::upload);
		http.setExecutor(pool);
		new Catalogue(state).register(this);
		new Users(state).register(this);
		new WeChat(state).register(this);
		new Community(state).register(this);
		new Works(state).register(this);
		new Votes(state).register(this);
		new Wages(state).register(this);
		new Exchange(state).register(this);
		new Messages(state).register(this);
	}

	/** Loads the seed data and starts serving on 127.0.0.1:{@code port} (0 = a free port). */
	public static StubServer start(int port) throws IOException {
		Path data = Paths.get(System.getProperty("stubserver.data", DATA));
		StubServer s = new StubServer(State.load(data), port);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.log = true;
		System.out.println("Stub server at " + s.url());
	}

	/** The address to give the app, e.g. http://127.0.0.1:8080 (no trailing slash). */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The live state; synchronize on it to read or change it while the server runs. */
	public State state() {
		return state;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Adds an endpoint under its key (see the class comment). */
	public void route(String key, Handler h) {
		routes.put(key, h);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (log) {
				System.out.println(r.method + " " + ex.getRequestURI() + " " + r.params.keySet());
			}
			Handler h = routes.get(key(r));
			if (h == null) {
				Media.send(ex, 404, "application/json; charset=utf-8", json(Reply.fail("404", "没有这个接口")));
				return;
			}
			Object out;
			synchronized (state) {
				out = h.handle(r);
			}
			if (out instanceof Reply.Raw raw) {
				Media.send(ex, 200, raw.type(), raw.body());
			} else {
				Media.send(ex, 200, "application/json; charset=utf-8", json(out));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			Media.send(ex, 500, "application/json; charset=utf-8", json(Reply.fail("500", String.valueOf(e))));
		}
	}

	private static String key(Req r) {
		String p = r.path;
		if (p.equals("/index.php")) {
			return "market/" + r.get("a");
		}
		if (p.startsWith("/gc/market/")) {
			return "market/" + p.substring("/gc/market/".length());
		}
		if (p.startsWith("/v3/")) {
			return p.substring("/v3/".length());
		}
		return p.substring(1);
	}

	private static byte[] json(Object o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}
}
