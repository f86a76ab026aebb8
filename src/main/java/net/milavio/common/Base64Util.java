package net.milavio.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The local database's storage encoding: values are kept as Base64 of their UTF-8 bytes.
 */
public class Base64Util {

	public static String encode(String value) {
		if (value == null) return null;
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String value) {
		if (value == null) return null;
		return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
