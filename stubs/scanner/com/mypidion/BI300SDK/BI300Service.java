/*
 * STAND-IN for the BI-300 Bluetooth barcode scanner's SDK (com.mypidion.BI300SDK), which can't be had
 * here: the scanner is a device. It holds only the members MainActivity calls. It keeps the handler it
 * is given: that is where the scanner delivers a scan, as a MESSAGE_READ (2) message whose obj is the
 * scanned bytes (the line with its line feed) and whose arg1 is their count. It opens no connection.
 */
package com.mypidion.BI300SDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class BI300Service {
	private final Context mContext;
	private Handler mHandler;
	private BluetoothDevice mDevice;

	public BI300Service(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/** Remembers the paired scanner that scans come from. */
	public void connect(BluetoothDevice device) {
		mDevice = device;
	}

	/** Scans go to this handler from now on. */
	public void SetHandler(Handler handler) {
		mHandler = handler;
	}

	/** Restores the scanner's default scan data length; the stand-in has no length setting to restore. */
	public void biSetScanDataLengthDefault() {
	}

	/** Drops the scanner and the handler: no scan is delivered after this. */
	public void stop() {
		mDevice = null;
		mHandler = null;
	}
}
