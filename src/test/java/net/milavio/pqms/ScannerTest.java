/*
 * Robolectric tests of scanner handling on the inspection screen. pair sets up the shadow
 * Bluetooth adapter with one bonded device, and MainActivity picks its behaviour from that
 * device's name. scan feeds a line into the Handler held by mBI300Service as if the scanner had
 * read it. Depending on BARCODE_KEYSTROKE, the scan is typed into the focused field or looked up
 * as a VIN. The tests also cover a paired device that is not a scanner, Bluetooth being off when
 * the screen opens, and clearing the service when the activity is destroyed.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.milavio.pqms.vpc.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

public class ScannerTest extends AppTestBase {

	/** Bluetooth on, with one paired device of that name. */
	private static void pair(String name) {
		// This is the shadowed default adapter, so the settings below apply to the activity the
		// test opens next.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		// The bonded set holds only this one device, so its name alone decides the scanner check.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** The scanner reads a line: the bytes with their line feed arrive at the handler the service keeps. */
	private static void scan(MainActivity main, String line) {
		// mHandler is a private field, so it is read through reflection.
		Handler handler = ReflectionHelpers.getField(main.mBI300Service, "mHandler");
		// The line feed marks the end of the scanned line.
		byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
		// arg1 carries the byte count and obj carries the bytes.
		handler.obtainMessage(MainActivity.MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();
		// Idling the main looper delivers the message before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanIsTypedIntoTheFocusedField() {
		pair("BI-300 1234");
		MainActivity main = openInspection("C");
		EditText vin = (EditText) main.findViewById(R.id.etVinNo);
		EditText note = (EditText) main.findViewById(R.id.etNote);
		vin.requestFocus();
		scan(main, MainActivityTest.VIN);
		assertEquals(MainActivityTest.VIN, vin.getText().toString());
		note.requestFocus();
		scan(main, "LOT-42");
		assertEquals("LOT-42", note.getText().toString());
		// The second scan went only to the note, so the VIN field is unchanged.
		assertEquals(MainActivityTest.VIN, vin.getText().toString());
	}

	@Test
	public void scanLooksUpTheVinWhenKeystrokeModeIsOff() {
		pair("BI-300 1234");
		// With keystroke mode off the scan is looked up as a VIN, and runTasks finishes that
		// lookup.
		prefs.putBoolean("BARCODE_KEYSTROKE", false);
		MainActivity main = openInspection("C");
		scan(main, MainActivityTest.VIN);
		runTasks();
		assertEquals(MainActivityTest.VIN, ((EditText) main.findViewById(R.id.etVinNo)).getText().toString());
		assertEquals(2, sheet(main).getGroupCount());
	}

	@Test
	public void pairedDeviceThatIsNoScannerAsksToOpenBluetoothSettings() {
		pair("CS3070 scanner");
		// A device name with the other scanner's marker sets this flag instead.
		assertTrue(openInspection("C").isCS3070Scanner);

		pair("Car audio");
		MainActivity main = openInspection("C");
		// A name that neither check recognises creates no service and asks to open the Bluetooth
		// settings.
		assertNull(main.mBI300Service);
		assertEquals("Scanner is not paired. Go to bluetooth setting page?", latestMessage());
		confirm();
		// Yes finishes the activity and opens the system Bluetooth settings page.
		assertTrue(main.isFinishing());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnThenConnectsAndDestroyStops() {
		pair("BI-300 1234");
		// Bluetooth is turned off before the inspection screen starts, so no connection can be
		// made at creation.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("Type", "C")).setup().get();
		menu.findViewById(R.id.btnInpection).performClick();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		MainActivity main = controller.get();

		// Creation asks the system to turn Bluetooth on and creates no service yet.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		assertNull(main.mBI300Service);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The service is created only once the request comes back with RESULT_OK.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertNotNull(main.mBI300Service);

		// A reference to the service is kept so its handler can still be checked after the
		// activity drops it.
		Object service = main.mBI300Service;
		main.finish();
		controller.pause().stop().destroy();
		assertNull(main.mBI300Service);
		// Destroying the activity clears both the activity's service field and the handler inside
		// the old service.
		assertNull(ReflectionHelpers.getField(service, "mHandler"));
	}
}
