package net.milavio.common;

import android.graphics.Bitmap;

/** A photo taken for a defect: its file and the picture the camera returned. */
public class photo {
	public String photoUri;
	public Bitmap bitmap;

	public photo(String photoUri, Bitmap bitmap) {
		this.photoUri = photoUri;
		this.bitmap = bitmap;
	}
}
