/*
 * STAND-IN for the tablet server, the company's back end that the app talks to (its /jsp/tablet/*.jsp
 * endpoints), which can't be had here. It answers the endpoints the app calls, in the app's protocol,
 * computing every answer from the request and the plain data files of its data folder:
 *   users.txt    id|password|USER_CD|CUST_CD|CUST_NM|USER_NM|WORK_PORT|PORT_NM|INSPECTOR|DELETE_DAY
 *   defects.txt  TBL_DEFECT rows      sheets.txt  TBL_SHEET rows      types.txt  work type|SHEET_CD
 *   vins.txt     TBL_VIN rows, then DEALER|FREE_TEXT for the model search
 * Uploads are stored in a folder of their own under the upload folder.
 * Run: java stubs/server/TabletServer.java PORT DATA_FOLDER [UPLOAD_FOLDER]   (listens on 127.0.0.1 only)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabletServer {
	private static final String FIELD = "●", RECORD = "◈";
	private static final int MASTER_FIELDS = 17, DETAIL_FIELDS = 17;
	private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY";

	private final HttpServer http;
	private final File dataDir;
	private final File uploadDir;

	public static void main(String[] args) throws IOException {
		File data = new File(args[1]);
		TabletServer server = start(Integer.parseInt(args[0]), data,
				new File(args.length > 2 ? args[2] : new File(data.getParentFile(), "uploads").getPath()));
		System.out.println("Tablet server stand-in on http://127.0.0.1:" + server.port() + ", uploads in " + server.uploadDir);
	}

	public static TabletServer start(int port, File dataDir, File uploadDir) throws IOException {
		return new TabletServer(port, dataDir, uploadDir);
	}

	private TabletServer(int port, File dataDir, File uploadDir) throws IOException {
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/jsp/tablet/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			switch (path) {
			case "/jsp/tablet/Login.jsp":
				reply = login(fields(form(body).get("up_string")));
				break;
			case "/jsp/tablet/ServerTime.jsp":
				reply = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				break;
			case "/jsp/tablet/VpcInspModelSearch.jsp":
				reply = modelSearch(form(body).get("up_string").trim().toUpperCase());
				break;
			case "/jsp/tablet/VpcMasterSync.jsp":
				reply = masterSync(fields(form(body).get("up_string")));
				break;
			case "/jsp/tablet/SaveVpcInspectSheetPhoto.jsp":
				reply = upload(ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
				break;
			default:
				send(ex, 404, "no such page");
				return;
			}
		} catch (RuntimeException e) {
			reply = fail("Bad request: " + e);
		}
		send(ex, 200, reply);
	}

	private String login(String[] req) throws IOException {
		if (req.length != 3) return fail("Login needs port, ID and password");
		for (String[] user : rows("users.txt")) {
			if (user[0].equals(req[1]) && user[1].equals(req[2])) {
				if (!user[6].equals(req[0])) return fail("User " + req[1] + " does not work at port " + req[0]);
				// port asked, USER_CD, CUST_CD, CUST_NM, USER_ID, USER_NM, WORK_PORT, PORT_NM, INSPECTOR, DELETE_DAY
				return ok(String.join(FIELD, req[0], user[2], user[3], user[4], user[0], user[5], user[6], user[7], user[8], user[9]));
			}
		}
		return fail("Invalid ID or password");
	}

	private String modelSearch(String vin) throws IOException {
		for (String[] v : rows("vins.txt")) {
			if (vin.startsWith(v[0])) {
				int y = vin.length() > 9 ? YEAR_CODES.indexOf(vin.charAt(9)) : -1;
				String year = y >= 0 ? String.valueOf(2010 + y)
						: vin.length() > 9 && Character.isDigit(vin.charAt(9)) ? String.valueOf(2000 + vin.charAt(9) - '0') : "";
				// MODEL_ID, MODEL_NM, MODEL_YEAR, SHEET_CD, DEALER, COMP_CD, MODEL_CD, FREE_TEXT, PIO_YN
				return ok(String.join(FIELD, v[1], v[3], year, v[5], v[8], v[4], v[2], v[9], v[6]));
			}
		}
		return fail("Unknown VIN " + vin);
	}

	private String masterSync(String[] req) throws IOException {
		if (req.length != 2) return fail("Sync needs table and work type");
		String sheet = null;
		for (String[] t : rows("types.txt")) {
			if (t[0].equals(req[1])) sheet = t[1];
		}
		if (sheet == null) return fail("No check sheet for work type " + req[1]);
		List<String> records = new ArrayList<>();
		switch (req[0]) {
		case "TBL_DEFECT":
			for (String[] d : rows("defects.txt")) records.add(String.join(FIELD, d));
			break;
		case "TBL_SHEET":
			for (String[] s : rows("sheets.txt")) {
				if (s[11].equals(sheet)) records.add(String.join(FIELD, s));
			}
			break;
		case "TBL_VIN":
			for (String[] v : rows("vins.txt")) records.add(String.join(FIELD, List.of(v).subList(0, 8)));
			break;
		default:
			return fail("Unknown table " + req[0]);
		}
		return ok(String.join(RECORD, records));
	}

	private String upload(String query, String contentType, byte[] body) throws IOException {
		String port = query != null && query.startsWith("port_cd=") ? query.substring(8) : "";
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		multipart(contentType, body, fields, files);

		String master = fields.getOrDefault("ms_string", "");
		String[] ms = master.split(FIELD, -1);
		if (ms.length != MASTER_FIELDS) return fail("Master record needs " + MASTER_FIELDS + " fields, got " + ms.length);
		if (!ms[4].equals(port)) return fail("Master port " + ms[4] + " is not port_cd " + port);
		String details = fields.getOrDefault("de_string", "");
		int count = Integer.parseInt(fields.getOrDefault("de_cnt", "0"));
		String[] de = details.isEmpty() ? new String[0] : details.split(RECORD, -1);
		if (de.length != count) return fail("de_cnt is " + count + " but de_string holds " + de.length + " rows");
		for (String row : de) {
			if (row.split(FIELD, -1).length != DETAIL_FIELDS) return fail("Detail row needs " + DETAIL_FIELDS + " fields: " + row);
		}

		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + ms[0];
		File folder = new File(uploadDir, name);
		folder.mkdirs();
		Files.writeString(new File(folder, "master.txt").toPath(), master + "\n");
		Files.writeString(new File(folder, "detail.txt").toPath(), details.isEmpty() ? "" : String.join("\n", de) + "\n");
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			Files.write(new File(folder, new File(f.getKey()).getName()).toPath(), f.getValue());
		}
		return ok(name);
	}

	/** Splits a multipart/form-data body into its text fields and its files (by file name). */
	private static void multipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			String headers = part.substring(0, headerEnd);
			byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String fieldName = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) files.put(fileName, content);
			else fields.put(fieldName, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) return null;
		int start = at + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String[] fields(String value) {
		return value.split(FIELD, -1);
	}

	/** The rows of a data file; '#' starts a comment line. */
	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	/** Reply: code, separator, records, closing character; the app cuts substring(4, length - 1). */
	private static String ok(String records) {
		return "100|" + records + "|";
	}

	private static String fail(String message) {
		return "200|" + message + "|";
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
