/*
 * Replacement for the app's servers (the real ones can't be had): a small HTTP server on a loopback
 * port. It dispatches on the request's cmd whatever the path (the q= query for msgList, the path for
 * GET endpoints), URL-decodes a body that does not start with '{', and answers from an in-memory
 * Store seeded from stubs/data/*.json. Each area registers its commands in register().
 */
package com.nordanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReplacementServer {
	/** One command: computes the whole reply from the request and the store. */
	public interface Command {
		Object handle(Request request) throws Exception;
	}

	public final Store store;
	/** The commands received, oldest first. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private HttpServer http;

	public ReplacementServer(Store store) {
		this.store = store;
		register();
	}

	private void register() {
		AccountCommands.register(this);
		HealthCommands.register(this);
		HomeCommands.register(this);
		RegisterCommands.register(this);
		MapCommands.register(this);
		ShopCommands.register(this);
		DetailCommands.register(this);
		CatalogCommands.register(this);
	}

	public void on(String cmd, Command command) {
		commands.put(cmd, command);
	}

	/** The command that answers cmd, for a test that wraps it. */
	public Command command(String cmd) {
		return commands.get(cmd);
	}

	public ReplacementServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			Request request = new Request(this, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					query(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
			received.add(request.cmd);
			Command command = commands.get(request.cmd);
			Object answer = command == null ? null : command.handle(request);
			if (answer == null) {
				status = 404;
				reply = ("no command " + request.cmd).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (answer instanceof byte[]) {
				reply = (byte[]) answer;
				type = "application/octet-stream";
			} else {
				// addresses in the data name this server as {server}
				reply = answer.toString().replace("{server}", address()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Request.fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Starts the server alone: java ... com.nordanor.stub.ReplacementServer [port] */
	public static void main(String[] args) throws Exception {
		ReplacementServer server = new ReplacementServer(Store.load(new File("stubs/data")))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("replacement server at " + server.address());
	}
}
