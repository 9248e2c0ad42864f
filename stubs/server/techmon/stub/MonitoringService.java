/*
 * Stand-in for the monitoring OData service (OData v2, Atom) the app talks to in live mode: a
 * program of its own on the JDK's HTTP server. Every reply is computed per request from the data
 * in monitoring-data.xml (read once at start, then changed only by the actions and PUTs below).
 *
 * Start from the project root:
 *   java stubs/server/techmon/stub/MonitoringService.java <host> <port> <user> <password> [--https]
 * (-Dtechmon.data=<file> points at another data file.) Serves under any base path: the last path
 * segments name the resource. Basic auth on every request (401 otherwise); a GET with
 * "X-CSRF-Token: Fetch" gets a token and a session cookie, which POST and PUT must send back (403
 * otherwise). With --https a self-signed certificate is made with keytool and written as PEM.
 */
package techmon.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class MonitoringService {

	/** A notification SendNotification was asked for; empty values arrive as "null". */
	public record Notification(String alertGrpID, String alertTypeID, String sms, String email) {
	}

	public static final String DEFAULT_DATA = "stubs/server/techmon/stub/monitoring-data.xml";
	public static final String COOKIE_NAME = "TECHMON_SESSION";
	private static final String NS = "TECHMON";
	private static final String RELATED = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";
	private static final List<String> ACTIONS = List.of("ConfirmAlertGrp", "ConfirmAlertType", "SendNotification");

	/** Entity set, entity type, key properties, properties (name or name:EdmType suffix). */
	private static final String[][] SETS = {
		{ "TechnicalSystemCollection", "TechnicalSystem", "contextID", "contextID caption contextName objectType availabilityRating performanceRating configurationRating exceptionRating noOfAlerts:Int32 configurationStatus currentWorkMode" },
		{ "ManagedObjectCollection", "ManagedObject", "contextID", "contextID objectType objectTypeShrTxt objectTypeNAME contextName displayName availabilityRating performanceRating configurationRating exceptionRating noOfAlerts:Int32 runsOnHost currentWorkMode" },
		{ "EventCollection", "Event", "ID", "ID categoryCode categoryText eventName status:Int32 hasAlert:Boolean" },
		{ "MetricCollection", "Metric", "ID", "ID metricGroupID metricID metricName value threshold metricType status:Int32" },
		{ "AlertCollection", "Alert", "ID", "ID category categoryText name priority currentRating worstRating lastChangeDateTime status_text processor" },
		{ "AlertHeaderCollection", "AlertHeader", "ID", "ID alertName event_name startTimestamp endTimestamp contextID status_text processor alertGrpID alertTypeID alertTypeIncidents:Int32 alertGrpIncidentID" },
		{ "AlertDetailCollection", "AlertDetail", "ID", "ID metricName ratingFirst ratingLast ratingWorst valueMin valueMax valueLast valueText" },
		{ "CategoryCollection", "Category", "categoryCode", "categoryCode categoryText" },
		{ "FavouriteCollection", "Favourite", "QueryId", "QueryId QueryName NoOfSelectedSystems:Int32 TotalNoOfSystems:Int32" },
		{ "TechSysListCollection", "TechSysList", "QueryId Sid Type", "QueryId Sid Type IsSelected:Boolean" },
	};

	/**
	 * "Source/Navigation" -> {field of the target record, field of the source record}: the
	 * navigation yields the target set's records whose field equals the source's (navigation
	 * property name = target entity set name).
	 */
	private static final Map<String, String[]> NAVS = new LinkedHashMap<>();
	static {
		nav("TechnicalSystemCollection/AlertCollection", "system", "contextID");
		nav("TechnicalSystemCollection/CategoryCollection", "system", "contextID");
		nav("TechnicalSystemCollection/ManagedObjectCollection", "system", "contextID");
		nav("ManagedObjectCollection/AlertCollection", "context", "contextID");
		nav("ManagedObjectCollection/CategoryCollection", "managedObject", "contextID");
		nav("ManagedObjectCollection/EventCollection", "managedObject", "contextID");
		nav("EventCollection/MetricCollection", "event", "ID");
		nav("EventCollection/AlertDetailCollection", "event", "ID");
		nav("EventCollection/AlertHeaderCollection", "event", "ID");
		nav("MetricCollection/AlertDetailCollection", "event", "event");
		nav("MetricCollection/AlertHeaderCollection", "event", "event");
		nav("AlertCollection/AlertDetailCollection", "alert", "ID");
		nav("AlertCollection/AlertHeaderCollection", "ID", "ID");
		nav("AlertHeaderCollection/MetricCollection", "event", "event");
		nav("FavouriteCollection/TechSysListCollection", "QueryId", "QueryId");
	}

	private static void nav(String path, String targetField, String sourceField) {
		NAVS.put(path, new String[] { targetField, sourceField });
	}

	private final String user;
	private final String password;
	private final boolean https;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Element name -> records (attribute maps), as read from the data file and changed since. */
	private final Map<String, List<Map<String, String>>> data;
	private final List<Notification> notifications = Collections.synchronizedList(new ArrayList<>());
	/** CSRF token -> session id of the cookie issued with it. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private Path certificate;

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: java stubs/server/techmon/stub/MonitoringService.java <host> <port> <user> <password> [--https]");
			System.exit(2);
		}
		boolean https = args.length > 4 && args[4].equals("--https");
		MonitoringService service = start(args[0], Integer.parseInt(args[1]), args[2], args[3], https);
		System.out.println("Monitoring service stand-in on " + service.url() + " (any base path, e.g. "
				+ service.url() + "odata/TECHMON_SRV/)");
	}

	/** Starts with the data file of -Dtechmon.data, else DEFAULT_DATA (relative to the working directory). */
	public static MonitoringService start(String host, int port, String user, String password, boolean https) throws Exception {
		return start(host, port, user, password, https, Paths.get(System.getProperty("techmon.data", DEFAULT_DATA)));
	}

	/** Starts on host (an address of this machine) and port (0: a free one). */
	public static MonitoringService start(String host, int port, String user, String password, boolean https, Path dataFile)
			throws Exception {
		return new MonitoringService(host, port, user, password, https, dataFile);
	}

	private MonitoringService(String host, int port, String user, String password, boolean https, Path dataFile)
			throws Exception {
		this.user = user;
		this.password = password;
		this.https = https;
		this.data = load(dataFile);
		InetAddress address = InetAddress.getByName(host);
		if (address.isAnyLocalAddress() || !(address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null)) {
			throw new IllegalArgumentException("not an address of this machine: " + host);
		}
		InetSocketAddress socket = new InetSocketAddress(address, port);
		if (https) {
			HttpsServer secure = HttpsServer.create(socket, 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
			server = secure;
		} else {
			server = HttpServer.create(socket, 0);
		}
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	// ---------------------------------------------------------------- API for tests

	public int port() {
		return server.getAddress().getPort();
	}

	/** scheme://host:port/ */
	public String url() {
		InetSocketAddress a = server.getAddress();
		String host = a.getAddress().getHostAddress();
		return (https ? "https://" : "http://") + (host.contains(":") ? "[" + host + "]" : host) + ":" + a.getPort() + "/";
	}

	/** The PEM certificate written at an https start (null over http). */
	public Path certificateFile() {
		return certificate;
	}

	/** The notifications SendNotification recorded, in order. */
	public List<Notification> notifications() {
		synchronized (notifications) {
			return new ArrayList<>(notifications);
		}
	}

	/** A copy of the current records of a data file element: system, managedObject, event, metric, alert, alertDetail, query, querySystem. */
	public synchronized List<Map<String, String>> records(String element) {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> r : data.getOrDefault(element, List.of())) {
			copy.add(new LinkedHashMap<>(r));
		}
		return copy;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- data

	private static Map<String, List<Map<String, String>>> load(Path file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Element root;
		try (InputStream in = Files.exists(file) ? new FileInputStream(file.toFile())
				: MonitoringService.class.getResourceAsStream("monitoring-data.xml")) {
			if (in == null) {
				throw new java.io.FileNotFoundException(file.toAbsolutePath().toString());
			}
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		Map<String, List<Map<String, String>>> data = new LinkedHashMap<>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e) {
				Map<String, String> record = new LinkedHashMap<>();
				NamedNodeMap attributes = e.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					record.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
				}
				data.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(record);
			}
		}
		return data;
	}

	private List<Map<String, String>> list(String element) {
		return data.getOrDefault(element, List.of());
	}

	private Map<String, String> find(String element, String field, String value) {
		for (Map<String, String> r : list(element)) {
			if (value != null && value.equals(r.get(field))) {
				return r;
			}
		}
		return null;
	}

	/** The system an alert belongs to: its context's, or its context when that is a system. */
	private String systemOf(String context) {
		Map<String, String> mo = find("managedObject", "contextID", context);
		return mo != null ? mo.get("system") : context;
	}

	private boolean selected(Map<String, String> system) {
		for (Map<String, String> q : list("querySystem")) {
			if ("true".equalsIgnoreCase(q.get("IsSelected")) && q.get("Sid").equals(system.get("sid"))
					&& q.get("Type").equals(system.get("objectType"))) {
				return true;
			}
		}
		return false;
	}

	/** The records of an entity set, with the computed properties; called holding the lock. */
	private List<Map<String, String>> records(String set, boolean feed) {
		List<Map<String, String>> out = new ArrayList<>();
		List<Map<String, String>> alerts = new ArrayList<>();
		for (Map<String, String> a : list("alert")) {
			Map<String, String> r = new LinkedHashMap<>(a);
			r.put("system", systemOf(a.get("context")));
			alerts.add(r);
		}
		switch (set) {
		case "TechnicalSystemCollection":
			for (Map<String, String> s : list("system")) {
				if (!feed || selected(s)) {
					out.add(with(s, "noOfAlerts", count(alerts, "system", s.get("contextID"))));
				}
			}
			break;
		case "ManagedObjectCollection":
			for (Map<String, String> m : list("managedObject")) {
				out.add(with(m, "noOfAlerts", count(alerts, "context", m.get("contextID"))));
			}
			break;
		case "EventCollection":
			for (Map<String, String> e : list("event")) {
				out.add(with(e, "hasAlert", String.valueOf(!count(alerts, "event", e.get("ID")).equals("0"))));
			}
			break;
		case "MetricCollection":
			out.addAll(list("metric"));
			break;
		case "AlertCollection":
			out.addAll(alerts);
			break;
		case "AlertHeaderCollection":
			for (Map<String, String> a : alerts) {
				Map<String, String> h = with(a, "alertName", a.get("name"));
				Map<String, String> event = find("event", "ID", a.get("event"));
				h.put("event_name", event == null ? "" : event.get("eventName"));
				h.put("contextID", a.get("context"));
				out.add(h);
			}
			break;
		case "AlertDetailCollection":
			for (Map<String, String> d : list("alertDetail")) {
				Map<String, String> a = find("alert", "ID", d.get("alert"));
				if (a != null) {
					out.add(with(d, "event", a.get("event")));
				}
			}
			break;
		case "CategoryCollection":
			for (Map<String, String> e : list("event")) {
				Map<String, String> c = new LinkedHashMap<>();
				c.put("categoryCode", e.get("categoryCode"));
				c.put("categoryText", e.get("categoryText"));
				c.put("managedObject", e.get("managedObject"));
				c.put("system", systemOf(e.get("managedObject")));
				out.add(c);
			}
			break;
		case "FavouriteCollection":
			for (Map<String, String> q : list("query")) {
				List<Map<String, String>> systems = new ArrayList<>();
				for (Map<String, String> s : list("querySystem")) {
					if (s.get("QueryId").equals(q.get("QueryId"))) {
						systems.add(s);
					}
				}
				Map<String, String> f = with(q, "TotalNoOfSystems", String.valueOf(systems.size()));
				f.put("NoOfSelectedSystems", count(systems, "IsSelected", "true"));
				out.add(f);
			}
			break;
		case "TechSysListCollection":
			out.addAll(list("querySystem"));
			break;
		default:
			return null;
		}
		return out;
	}

	private static Map<String, String> with(Map<String, String> record, String name, String value) {
		Map<String, String> copy = new LinkedHashMap<>(record);
		copy.put(name, value);
		return copy;
	}

	private static String count(List<Map<String, String>> records, String field, String value) {
		int n = 0;
		for (Map<String, String> r : records) {
			if (value != null && value.equalsIgnoreCase(r.get(field))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	private static String[] def(String set) {
		for (String[] d : SETS) {
			if (d[0].equals(set)) {
				return d;
			}
		}
		return null;
	}

	private static List<String> navsOf(String set) {
		List<String> navs = new ArrayList<>();
		for (String path : NAVS.keySet()) {
			if (path.startsWith(set + "/")) {
				navs.add(path.substring(set.length() + 1));
			}
		}
		return navs;
	}

	/** Whether a record has the key given in a URL: 'v' or Name='v',... ; "*" matches any value when wildcard. */
	private static boolean hasKey(String set, Map<String, String> r, Map<String, String> key, boolean wildcard) {
		String[] names = def(set)[2].split(" ");
		for (String name : names) {
			String want = names.length == 1 && key.containsKey("") ? key.get("") : key.get(name);
			if (want == null || !(want.equals(r.get(name)) || wildcard && want.equals("*"))) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parseKey(String text) {
		Map<String, String> key = new LinkedHashMap<>();
		Matcher m = Pattern.compile("(?:(\\w+)\\s*=\\s*)?('(?:[^']|'')*'|[^,]+)").matcher(text);
		while (m.find()) {
			String v = m.group(2).trim();
			if (v.startsWith("'") && v.endsWith("'") && v.length() >= 2) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			key.put(m.group(1) == null ? "" : m.group(1), v);
		}
		return key;
	}

	private static String keyText(String set, Map<String, String> r) {
		String[] names = def(set)[2].split(" ");
		StringBuilder sb = new StringBuilder(set).append('(');
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? "," : "").append(names.length > 1 ? names[i] + "=" : "").append('\'')
					.append(encode(String.valueOf(r.get(names[i])).replace("'", "''"))).append('\'');
		}
		return sb.append(')').toString();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		int status = 500;
		try {
			status = serve(ex);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, null, null);
			} catch (Exception ignored) {
				// the client is gone
			}
		} finally {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
			ex.close();
		}
	}

	private int serve(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod();
		if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"techmon\"");
			return reply(ex, 401, null, null);
		}
		String token = ex.getRequestHeaders().getFirst("X-CSRF-Token");
		if (method.equals("GET") && "Fetch".equalsIgnoreCase(token)) {
			String newToken = randomText();
			String session = randomText();
			sessions.put(newToken, session);
			ex.getResponseHeaders().set("x-csrf-token", newToken);
			ex.getResponseHeaders().set("set-cookie", COOKIE_NAME + "=" + session + "; path=/; HttpOnly");
		} else if (method.equals("POST") || method.equals("PUT")) {
			String session = token == null ? null : sessions.get(token);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (session == null || cookie == null || !cookie.contains(COOKIE_NAME + "=" + session)) {
				ex.getResponseHeaders().set("x-csrf-token", "Required");
				return reply(ex, 403, null, null);
			}
		} else if (!method.equals("GET")) {
			return reply(ex, 405, null, null);
		}

		// Only the path decides a GET's answer; the query string is read only for POST, so system
		// query options such as $filter, $top, $orderby or $format=json change nothing here: every
		// feed comes back whole and as Atom. An OData v2 service applies the options it supports.
		List<String> segments = new ArrayList<>();
		for (String s : ex.getRequestURI().getRawPath().split("/")) {
			if (!s.isEmpty()) {
				segments.add(decode(s));
			}
		}
		String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
		String parent = segments.size() < 2 ? "" : segments.get(segments.size() - 2);
		String host = ex.getRequestHeaders().getFirst("Host");
		String prefix = (https ? "https://" : "http://") + (host != null ? host : url().substring(url().indexOf("//") + 2, url().length() - 1));
		String rawPath = ex.getRequestURI().getRawPath();
		String[] lastParts = name(last);
		String[] parentParts = name(parent);

		if (method.equals("POST")) {
			if (!ACTIONS.contains(last)) {
				return reply(ex, 404, null, null);
			}
			action(last, params(ex.getRequestURI().getRawQuery()));
			return reply(ex, 204, null, null);
		}
		if (method.equals("PUT")) {
			if (!lastParts[0].equals("TechSysListCollection") || lastParts[1] == null) {
				return reply(ex, 405, null, null);
			}
			// Only IsSelected is taken from the body, by a pattern rather than an XML parse, and
			// every other property sent is dropped; an OData v2 PUT replaces the whole entity with
			// the properties sent.
			Matcher m = Pattern.compile("<(?:[\\w.-]+:)?IsSelected(?:\\s[^>]*)?>\\s*([^<]*?)\\s*</").matcher(body(ex));
			if (!m.find() || !m.group(1).matches("(?i)true|false")) {
				return reply(ex, 400, null, null);
			}
			return reply(ex, select(parseKey(lastParts[1]), m.group(1).toLowerCase()) ? 204 : 404, null, null);
		}

		if (last.equals("$metadata")) {
			return reply(ex, 200, "application/xml;charset=utf-8", metadata());
		}
		if (def(lastParts[0]) != null && lastParts[1] != null) {
			String base = prefix + cut(rawPath, 1);
			synchronized (this) {
				for (Map<String, String> r : records(lastParts[0], false)) {
					if (hasKey(lastParts[0], r, parseKey(lastParts[1]), false)) {
						return reply(ex, 200, "application/atom+xml;type=entry;charset=utf-8",
								"<?xml version=\"1.0\" encoding=\"utf-8\"?>" + entry(lastParts[0], r, base, true));
					}
				}
			}
			return reply(ex, 404, null, null);
		}
		if (def(last) != null && parentParts[1] != null && def(parentParts[0]) != null) {
			String[] nav = NAVS.get(parentParts[0] + "/" + last);
			if (nav == null) {
				return reply(ex, 404, null, null);
			}
			String base = prefix + cut(rawPath, 2);
			synchronized (this) {
				Map<String, String> source = null;
				for (Map<String, String> r : records(parentParts[0], false)) {
					if (hasKey(parentParts[0], r, parseKey(parentParts[1]), false)) {
						source = r;
					}
				}
				if (source == null) {
					return reply(ex, 404, null, null);
				}
				List<Map<String, String>> targets = new ArrayList<>();
				Set<String> categories = new HashSet<>();
				for (Map<String, String> r : records(last, false)) {
					String value = source.get(nav[1]);
					if (value != null && value.equals(r.get(nav[0]))
							&& (!last.equals("CategoryCollection") || categories.add(r.get("categoryCode")))) {
						targets.add(r);
					}
				}
				return reply(ex, 200, "application/atom+xml;type=feed;charset=utf-8", feed(last, targets, base));
			}
		}
		if (def(last) != null) {
			String base = prefix + cut(rawPath, 1);
			synchronized (this) {
				List<Map<String, String>> all = records(last, true);
				if (last.equals("CategoryCollection")) {
					Set<String> seen = new HashSet<>();
					all.removeIf(r -> !seen.add(r.get("categoryCode")));
				}
				return reply(ex, 200, "application/atom+xml;type=feed;charset=utf-8", feed(last, all, base));
			}
		}
		if (last.contains("(") || ACTIONS.contains(last)) {
			return reply(ex, last.contains("(") ? 404 : 405, null, null);
		}
		// Any path this far, including one ending in $count, gets the service document here; in
		// OData v2, $count after a collection answers with the number of its entries.
		String base = prefix + (rawPath.endsWith("/") ? rawPath : rawPath + "/");
		return reply(ex, 200, "application/atomsvc+xml;charset=utf-8", serviceDocument(base));
	}

	/** {entity set or segment, key text or null} of a path segment like Set('k'). */
	private static String[] name(String segment) {
		int open = segment.indexOf('(');
		if (open > 0 && segment.endsWith(")")) {
			return new String[] { segment.substring(0, open), segment.substring(open + 1, segment.length() - 1) };
		}
		return new String[] { segment, null };
	}

	/** The raw path without its last n segments, ending with '/'. */
	private static String cut(String rawPath, int n) {
		String p = rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
		for (int i = 0; i < n; i++) {
			p = p.substring(0, p.lastIndexOf('/'));
		}
		return p + "/";
	}

	private boolean authorized(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			return pair.equals(user + ":" + password);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private String randomText() {
		byte[] bytes = new byte[18];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static String body(HttpExchange ex) throws Exception {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A reply without a body, as every error here is, goes out with no content (length -1); an
	 * OData v2 service describes a failure in an error document in the body.
	 */
	private static int reply(HttpExchange ex, int status, String type, String body) throws Exception {
		ex.getResponseHeaders().set("DataServiceVersion", "2.0");
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
			return status;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		return status;
	}

	/**
	 * Query parameters of ?&a='b'&c='d': names to values without quotes ('' read as '), with '+'
	 * read as a space and %XX decoded, as servers read query strings.
	 */
	private static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = decode(pair.substring(eq + 1).replace('+', ' ')).trim();
				if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
					v = v.substring(1, v.length() - 1).replace("''", "'");
				}
				params.put(decode(pair.substring(0, eq)), v);
			}
		}
		return params;
	}

	/** %XX decoding only ('+' stays '+', as in paths). */
	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				try {
					out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// a lone '%': kept as is
				}
			}
			byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
			out.write(b, 0, b.length);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || "-_.~'".indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- actions

	private synchronized void action(String name, Map<String, String> p) {
		switch (name) {
		case "ConfirmAlertGrp" -> removeAlerts(a -> a.get("alertGrpID").equals(p.get("alertGrpID")));
		case "ConfirmAlertType" -> removeAlerts(a -> a.get("alertTypeID").equals(p.get("alertTypeID"))
				&& a.get("context").equals(p.get("contextID")));
		default -> {
			Notification n = new Notification(orNull(p.get("alertGrpID")), orNull(p.get("alertTypeID")),
					orNull(p.get("sms")), orNull(p.get("email")));
			notifications.add(n);
			System.out.println("Notification: " + n);
		}
		}
	}

	private static String orNull(String v) {
		return v == null || v.isEmpty() ? "null" : v;
	}

	private void removeAlerts(java.util.function.Predicate<Map<String, String>> which) {
		List<Map<String, String>> alerts = data.computeIfAbsent("alert", k -> new ArrayList<>());
		Set<String> removed = new HashSet<>();
		for (Map<String, String> a : alerts) {
			if (which.test(a)) {
				removed.add(a.get("ID"));
			}
		}
		alerts.removeIf(a -> removed.contains(a.get("ID")));
		data.computeIfAbsent("alertDetail", k -> new ArrayList<>()).removeIf(d -> removed.contains(d.get("alert")));
		System.out.println("Confirmed alerts " + removed);
	}

	/** Stores IsSelected on the query systems the key names ("*" matches any); false when none matched. */
	private synchronized boolean select(Map<String, String> key, String isSelected) {
		boolean any = false;
		for (Map<String, String> r : list("querySystem")) {
			if (hasKey("TechSysListCollection", r, key, true)) {
				r.put("IsSelected", isSelected);
				any = true;
			}
		}
		return any || key.containsValue("*");
	}

	// ---------------------------------------------------------------- documents

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String serviceDocument(String base) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<service xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\" xml:base=\"")
				.append(esc(base)).append("\"><workspace><atom:title>Data</atom:title>");
		for (String[] d : SETS) {
			sb.append("<collection href=\"").append(d[0]).append("\"><atom:title>").append(d[0]).append("</atom:title></collection>");
		}
		return sb.append("</workspace></service>").toString();
	}

	private static String metadata() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">")
				.append("<edmx:DataServices m:DataServiceVersion=\"2.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">")
				.append("<Schema Namespace=\"").append(NS).append("\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\">");
		StringBuilder associations = new StringBuilder();
		StringBuilder container = new StringBuilder("<EntityContainer Name=\"TECHMON_Entities\" m:IsDefaultEntityContainer=\"true\">");
		for (String[] d : SETS) {
			sb.append("<EntityType Name=\"").append(d[1]).append("\"><Key>");
			for (String k : d[2].split(" ")) {
				sb.append("<PropertyRef Name=\"").append(k).append("\"/>");
			}
			sb.append("</Key>");
			for (String p : d[3].split(" ")) {
				String[] nt = p.split(":");
				sb.append("<Property Name=\"").append(nt[0]).append("\" Type=\"Edm.").append(nt.length > 1 ? nt[1] : "String")
						.append("\"").append(Arrays.asList(d[2].split(" ")).contains(nt[0]) ? " Nullable=\"false\"" : "").append("/>");
			}
			for (String nav : navsOf(d[0])) {
				String target = def(nav)[1];
				String assoc = d[1] + "_" + target;
				sb.append("<NavigationProperty Name=\"").append(nav).append("\" Relationship=\"").append(NS).append('.').append(assoc)
						.append("\" FromRole=\"From").append(d[1]).append("\" ToRole=\"To").append(target).append("\"/>");
				associations.append("<Association Name=\"").append(assoc).append("\"><End Type=\"").append(NS).append('.').append(d[1])
						.append("\" Multiplicity=\"1\" Role=\"From").append(d[1]).append("\"/><End Type=\"").append(NS).append('.')
						.append(target).append("\" Multiplicity=\"*\" Role=\"To").append(target).append("\"/></Association>");
				container.append("<AssociationSet Name=\"").append(assoc).append("Set\" Association=\"").append(NS).append('.').append(assoc)
						.append("\"><End EntitySet=\"").append(d[0]).append("\" Role=\"From").append(d[1]).append("\"/><End EntitySet=\"")
						.append(nav).append("\" Role=\"To").append(target).append("\"/></AssociationSet>");
			}
			sb.append("</EntityType>");
			container.append("<EntitySet Name=\"").append(d[0]).append("\" EntityType=\"").append(NS).append('.').append(d[1]).append("\"/>");
		}
		return sb.append(associations).append(container).append("</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>").toString();
	}

	private static final String FEED_NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
			+ " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";

	private static String feed(String set, List<Map<String, String>> records, String base) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed").append(FEED_NS)
				.append(" xml:base=\"").append(esc(base)).append("\"><id>").append(esc(base + set)).append("</id><title type=\"text\">")
				.append(set).append("</title><updated>").append(Instant.now()).append("</updated>");
		for (Map<String, String> r : records) {
			sb.append(entry(set, r, base, false));
		}
		return sb.append("</feed>").toString();
	}

	private static String entry(String set, Map<String, String> r, String base, boolean root) {
		String[] d = def(set);
		String key = keyText(set, r);
		StringBuilder sb = new StringBuilder("<entry");
		if (root) {
			sb.append(FEED_NS).append(" xml:base=\"").append(esc(base)).append("\"");
		}
		sb.append("><id>").append(esc(base + key)).append("</id><title type=\"text\">").append(d[1]).append("</title><updated>")
				.append(Instant.now()).append("</updated><category term=\"").append(NS).append('.').append(d[1])
				.append("\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/><link href=\"")
				.append(esc(key)).append("\" rel=\"edit\" title=\"").append(d[1]).append("\"/>");
		for (String nav : navsOf(set)) {
			sb.append("<link href=\"").append(esc(key + "/" + nav)).append("\" rel=\"").append(RELATED).append(nav)
					.append("\" type=\"application/atom+xml;type=feed\" title=\"").append(nav).append("\"/>");
		}
		sb.append("<content type=\"application/xml\"><m:properties>");
		for (String p : d[3].split(" ")) {
			String[] nt = p.split(":");
			String value = r.get(nt[0]);
			if (value != null) {
				sb.append("<d:").append(nt[0]).append(nt.length > 1 ? " m:type=\"Edm." + nt[1] + "\"" : "").append('>')
						.append(esc(value)).append("</d:").append(nt[0]).append('>');
			}
		}
		return sb.append("</m:properties></content></entry>").toString();
	}

	// ---------------------------------------------------------------- TLS

	/** A key pair and self-signed certificate made with keytool; the certificate also written as PEM (sysmon.crt). */
	private SSLContext selfSignedContext() throws Exception {
		Path dir = Files.createTempDirectory("techmon-stub");
		Path store = dir.resolve("techmon.p12");
		certificate = dir.resolve("sysmon.crt");
		String pass = randomText();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		run(keytool, "-genkeypair", "-alias", "techmon", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", store.toString(),
				"-storetype", "PKCS12", "-storepass", pass, "-keypass", pass);
		run(keytool, "-exportcert", "-rfc", "-alias", "techmon", "-keystore", store.toString(), "-storetype", "PKCS12",
				"-storepass", pass, "-file", certificate.toString());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keyStore.load(in, pass.toCharArray());
		}
		Files.delete(store);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, pass.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		System.out.println("Certificate (PEM) for the app's import as sysmon.crt: " + certificate);
		return context;
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool " + command[1] + " failed: " + output);
		}
	}
}
