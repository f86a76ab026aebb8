package net.milavio.common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MobizUtils {

	/** Today as the inspection screen shows it: MM/dd/yyyy. */
	public static String getToday() {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
	}

	/** Today as it is stored and sent: yyyyMMdd. */
	public static String getTodayYYYYMMDD() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** A name for a new file: the time down to the millisecond. */
	public static String getUniqueDateString() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static int getStringCount(String text, char ch) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ch) count++;
		}
		return count;
	}

	/** One record for the server: its fields joined by '●'. */
	public static String getMakeMasterParams(ArrayList<String> fields) {
		return String.join("●", fields);
	}

	/** Several records for the server: each joined by '●', the records joined by '◈'. */
	public static String getMakeMastersParams(ArrayList<ArrayList<String>> rows) {
		ArrayList<String> records = new ArrayList<String>();
		for (ArrayList<String> row : rows) {
			records.add(getMakeMasterParams(row));
		}
		return String.join("◈", records);
	}

	/** The photo files (IMG_URI) of every detail row, in order. */
	public static ArrayList<File> getMakePhotoParams(ArrayList<ArrayList<HashMap<String, String>>> photos) {
		ArrayList<File> files = new ArrayList<File>();
		for (ArrayList<HashMap<String, String>> rowPhotos : photos) {
			for (HashMap<String, String> photo : rowPhotos) {
				files.add(new File(photo.get("IMG_URI")));
			}
		}
		return files;
	}
}
