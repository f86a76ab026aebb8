package net.milavio.common;

import android.os.Build;

public class DeviceUtils {
	/** getDeviceInfo(DEVICE_MODEL): the device's model name, which picks the screen layouts. */
	public static final int DEVICE_MODEL = 1010;

	public static String getDeviceInfo(int infoType) {
		return infoType == DEVICE_MODEL ? Build.MODEL : "";
	}
}
