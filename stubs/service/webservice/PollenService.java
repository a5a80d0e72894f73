/*
 * Stand-in for the app's web service (www.api-host.example and pollen-api.example), which can't
 * be had here. It answers the three POST calls the app makes, from the data files beside it
 * (cities.csv, levels.csv), on the JDK's HTTP server. stubs/hosts points the host names at it.
 * Run alone: java stubs/service/webservice/PollenService.java [port]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PollenService {
	/** The key the app signs its alarm calls with (Director.MD5_KEY). */
	static final String MD5_KEY = "YOUR_MD5_KEY";

	/** Alarm settings kept per device id. */
	public static final Map<String, Map<String, String>> ALARMS = new HashMap<String, Map<String, String>>();

	private static HttpServer server;
	private static int nextDeviceId = 100;
	private static final List<String[]> cities = new ArrayList<String[]>();
	private static final Map<String, String[]> levels = new LinkedHashMap<String, String[]>();
	private static String[] pollenKeys;

	/** Starts the service on 127.0.0.1:port unless something already listens there. */
	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		load(System.getProperty("pollenservice.data", "stubs/service"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException alreadyUp) {
			return;
		}
		server.createContext("/api/index.php/hayfev_apis/get_pollen_data_xml", ex -> answer(ex, pollenData(form(ex))));
		server.createContext("/api/index.php/hayfev_apis/get_city_data_xml", ex -> answer(ex, cityData(form(ex))));
		server.createContext("/api/set_alarm_android.php", ex -> answer(ex, setAlarm(form(ex))));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void load(String dir) throws IOException {
		cities.clear();
		levels.clear();
		for (String line : Files.readAllLines(Paths.get(dir, "cities.csv"), StandardCharsets.UTF_8))
			if (!line.startsWith("#"))
				cities.add(line.split(";"));
		for (String line : Files.readAllLines(Paths.get(dir, "levels.csv"), StandardCharsets.UTF_8)) {
			String[] f = line.split(";");
			if (line.startsWith("keys;"))
				pollenKeys = java.util.Arrays.copyOfRange(f, 1, f.length);
			else if (!line.startsWith("#"))
				levels.put(f[0], java.util.Arrays.copyOfRange(f, 1, f.length));
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Every city with levels, or only the one named by query; today first, a day per field. */
	static String pollenData(Map<String, String> params) {
		String query = params.get("query");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<pollendata>\n");
		LocalDate today = LocalDate.now();
		for (Map.Entry<String, String[]> city : levels.entrySet()) {
			if (query != null && !query.equalsIgnoreCase(city.getKey()))
				continue;
			xml.append(" <location citykey=\"").append(city.getKey()).append("\">\n");
			String[] days = city.getValue();
			for (int d = 0; d < days.length; d++) {
				xml.append("  <day date=\"").append(today.plusDays(d)).append("\">");
				for (int p = 0; p < pollenKeys.length; p++)
					xml.append("<pollen key=\"").append(pollenKeys[p]).append("\" value=\"").append(days[d].charAt(p)).append("\"/>");
				xml.append("</day>\n");
			}
			xml.append(" </location>\n");
		}
		return xml.append("</pollendata>\n").toString();
	}

	/** Cities whose name or zip matches the text, or the nearest one to "lat||lon". */
	static String cityData(Map<String, String> params) {
		String query = params.containsKey("query") ? params.get("query").trim().toLowerCase() : "";
		List<String[]> hits = new ArrayList<String[]>();
		if (query.contains("||")) {
			String[] ll = query.split("\\|\\|");
			double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
			for (String[] c : cities) {
				double d = Math.pow(Double.parseDouble(c[5]) - lat, 2) + Math.pow(Double.parseDouble(c[6]) - lon, 2);
				if (d < best) {
					best = d;
					hits.clear();
					hits.add(c);
				}
			}
		} else if (query.length() > 0) {
			for (String[] c : cities)
				if (c[0].toLowerCase().contains(query) || c[1].startsWith(query))
					hits.add(c);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<cities>\n");
		for (String[] c : hits)
			xml.append(" <location name=\"").append(c[0]).append("\" zip=\"").append(c[1]).append("\" province=\"").append(c[2])
					.append("\" country=\"").append(c[3]).append("\" citykey=\"").append(c[4]).append("\"/>\n");
		return xml.append("</cities>\n").toString();
	}

	/** Checks the salt, hands out a device id for did 0, else keeps the device's settings. */
	static synchronized String setAlarm(Map<String, String> params) {
		String did = params.get("did"), token = params.get("token");
		if (did == null || token == null || !md5(did + token + MD5_KEY).equals(params.get("salt")))
			return "Invalid";
		if (did.equals("0"))
			return "'" + (nextDeviceId++) + "'";
		Map<String, String> settings = new HashMap<String, String>(params);
		settings.remove("salt");
		ALARMS.put(did, settings);
		System.out.println("PollenService: settings of device " + did + ": " + settings);
		return "OK";
	}

	private static String md5(String in) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("PollenService listening on 127.0.0.1");
	}
}
