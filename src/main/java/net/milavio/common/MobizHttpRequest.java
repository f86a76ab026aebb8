package net.milavio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Requests to the tablet server, whose address, port and protocol come from the settings. */
public class MobizHttpRequest {
	private static final int DEFAULT_TIMEOUT = 30000;

	public static boolean IsConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** protocol://address:port, as the settings hold them. */
	public static String getHTTPURL(Context context) {
		MobizPrefUtils pref = new MobizPrefUtils(context);
		return pref.getString("PROTOCOL", "http") + "://" + pref.getString("SERVER_ADDR", "localhost") + ":"
				+ pref.getString("SERVER_PORT", "8080");
	}

	public static String getHttpFileURL(Context context) { return getHTTPURL(context) + "/download/"; }

	public static String GetHttpPostResponse(String path, String[] params, Context context) {
		return GetHttpPostResponse(path, params, context, DEFAULT_TIMEOUT);
	}

	/** Form-posts the "name,value" params to the server path; the reply body, or "" on any failure. */
	public static String GetHttpPostResponse(String path, String[] params, Context context, int timeout) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String param : params) {
				int comma = param.indexOf(',');
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(param.substring(0, comma), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.substring(comma + 1), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(getHTTPURL(context) + path).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e("MobizHttpRequest", path + " : " + e.getMessage());
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
