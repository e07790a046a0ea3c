/*
 * STAND-IN for the bank's floor-time web service, which can't be had here. It is not the real
 * service: a small replacement that answers the app's calls on this machine, keeping its state in
 * memory. UBLFloorService.asmx on port 91 (AddEmployee, VerifyEmployee, CheckAuthorization,
 * AppPost, GetObservations, GetObservationDetails, GetBranchUpdates) and FloorGet.aspx on port 92
 * (the photo zip upload). The floor data comes from stubs/floordata.json.
 */
package floorservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorServiceStub {
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Set<String> verified = new HashSet<String>();
	public final List<Map<String, String>> visits = new ArrayList<Map<String, String>>();
	public final List<String> zips = new ArrayList<String>();
	public final File uploads;
	private final JSONObject data;
	private final Random random = new Random();
	private final HttpServer service;
	public final HttpServer upload;

	public FloorServiceStub(String host, File dataFile, File uploads) throws IOException {
		this.uploads = uploads;
		uploads.mkdirs();
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		service = HttpServer.create(new InetSocketAddress(host, 91), 0);
		service.createContext("/UBLFloorService.asmx/", this::service);
		upload = HttpServer.create(new InetSocketAddress(host, 92), 0);
		upload.createContext("/FloorGet.aspx", this::upload);
		service.start();
		upload.start();
	}

	public void stop() {
		service.stop(0);
		upload.stop(0);
	}

	private synchronized void service(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().replace("/UBLFloorService.asmx/", "");
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		try {
			send(exchange, 200, answer(method, form).toString());
		} catch (JSONException e) {
			send(exchange, 404, "{\"RESPONSE\":\"UNKNOWN METHOD\"}");
		}
	}

	private JSONObject answer(String method, Map<String, String> form) throws JSONException {
		JSONObject answer = new JSONObject();
		if (form.getOrDefault("authKey", "").isEmpty()) {
			answer.put("RESPONSE", "NO AUTH KEY");
		} else if (method.equals("AddEmployee")) {
			String id = form.getOrDefault("id", ""), name = form.getOrDefault("name", "");
			if (id.isEmpty() || name.isEmpty()) {
				answer.put("RESPONSE", "MISSING ID OR NAME");
			} else {
				String code = String.format("%04d", random.nextInt(10000));
				codes.put(id, code);
				verified.remove(id);
				System.out.println("[stub] employee " + id + " (" + name + ") registered; verification code " + code);
				answer.put("RESPONSE", "SUCCESS");
			}
		} else if (method.equals("VerifyEmployee")) {
			String id = form.getOrDefault("EmpId", "");
			boolean ok = codes.containsKey(id) && codes.get(id).equals(form.get("VCode"));
			if (ok) {
				verified.add(id);
			}
			answer.put("RESPONSE", ok ? "TRUE" : "FALSE");
		} else if (method.equals("CheckAuthorization")) {
			answer.put("RESPONSE", verified.contains(form.getOrDefault("EmpId", "")) ? "TRUE" : "FALSE");
		} else if (method.equals("AppPost")) {
			visits.add(form);
			System.out.println("[stub] visit received: " + form);
			answer.put("RESPONSE", "SUCCESS");
		} else if (method.equals("GetObservations")) {
			answer.put("RESPONSE", "SUCCESS").put("Observations", data.get("Observations"));
		} else if (method.equals("GetObservationDetails")) {
			answer.put("RESPONSE", "SUCCESS").put("Details", data.get("Details"));
		} else if (method.equals("GetBranchUpdates")) {
			answer.put("RESPONSE", "SUCCESS").put("Branches", data.get("Branches")).put("Removed", data.get("Removed"));
		} else {
			throw new JSONException("unknown method " + method);
		}
		return answer;
	}

	// multipart/form-data with the parts fileupload (the zip), username and password
	private synchronized void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] boundary = ("--" + type.replaceAll(".*boundary=([^;]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				fileName = new File(attribute(headers, "filename")).getName();
				file = content;
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
		if (file == null || fields.getOrDefault("username", "").isEmpty()
				|| fields.getOrDefault("password", "").isEmpty()) {
			send(exchange, 400, "{\"Response\":\"400|FAILED\"}");
			return;
		}
		Files.write(new File(uploads, fileName).toPath(), file);
		zips.add(fileName);
		System.out.println("[stub] photos received: " + fileName + " (" + file.length + " bytes)");
		send(exchange, 200, "{\"Response\":\"200|SUCESS\"}");
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// java floorservice.FloorServiceStub [stubs folder]: serves until stopped
	public static void main(String[] args) throws IOException {
		File stubs = new File(args.length > 0 ? args[0] : "stubs");
		new FloorServiceStub(System.getProperty("ubl.host", "127.0.0.1"), new File(stubs, "floordata.json"),
				new File(stubs, "uploads"));
		System.out.println("[stub] floor service on ports 91 and 92; uploads go to " + new File(stubs, "uploads"));
	}
}
