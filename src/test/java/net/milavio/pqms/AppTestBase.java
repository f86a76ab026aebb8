package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.File;

import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.vpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.TabletServer;

/** Starts the server stand-in on a free port of this machine, with the app's settings pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Context context;
	protected MobizPrefUtils prefs;
	protected TabletServer server;
	protected File uploads;
	private PausedExecutorService executor;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		uploads = tmp.newFolder("uploads");
		server = TabletServer.start(0, new File("stubs/server/data"), uploads);
		prefs = new MobizPrefUtils(context);
		prefs.putString("SERVER_ADDR", "127.0.0.1");
		prefs.putString("SERVER_PORT", String.valueOf(server.port()));
		prefs.putString("PROTOCOL", "http");
		prefs.putString("WORK_PORT", "SV");
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopServer() {
		server.stop();
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		executor.shutdownNow();
	}

	/** Runs the AsyncTasks started so far, and what they post to the main thread, until none is left. */
	protected void runTasks() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected boolean hasPendingTasks() {
		return executor.hasQueuedTasks();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String latestMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	/** Answers the latest question with its positive button (OK or Yes). */
	protected static void confirm() {
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the menu of the work type (which syncs its master data), then its inspection screen. */
	protected MainActivity openInspection(String type) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("Type", type)).setup().get();
		runTasks();
		menu.findViewById(R.id.btnInpection).performClick();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Types the VIN and Enter, as a keystroke scanner does; the check sheet drawn for it. */
	protected InspactionAdapter enterVin(MainActivity main, String vin) {
		EditText etVinNo = (EditText) main.findViewById(R.id.etVinNo);
		etVinNo.setText(vin);
		etVinNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		runTasks();
		return sheet(main);
	}

	protected static InspactionAdapter sheet(MainActivity main) {
		return (InspactionAdapter) ((ExpandableListView) main.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
	}

	/** The row of the item as the list draws it. */
	protected static View row(InspactionAdapter sheet, String itemCode) {
		for (int g = 0; g < sheet.getGroupCount(); g++) {
			for (int c = 0; c < sheet.getChildrenCount(g); c++) {
				if (sheet.getChild(g, c).getItemCode().equals(itemCode)) return sheet.getChildView(g, c, false, null, null);
			}
		}
		throw new AssertionError("no item " + itemCode);
	}

	protected static void complete(InspactionAdapter sheet) {
		int g = sheet.getGroupCount() - 1;
		sheet.getChildView(g, sheet.getChildrenCount(g) - 1, true, null, null).findViewById(R.id.complete).performClick();
	}

	/** Presses Save and answers its question with Yes; the upload runs. */
	protected void save(MainActivity main) {
		main.findViewById(R.id.btnSave).performClick();
		confirm();
		runTasks();
	}

	private static void pick(View row, int combo) {
		row.findViewById(combo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Presses the row's camera button; the camera app returns a picture, as a device's does into DCIM/Camera. */
	protected static void takePhoto(MainActivity main, View row) {
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		row.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** Checks I001 and classifies it, with a note and a photo, then checks I004 with a note. */
	protected void inspectTwoItems(MainActivity main, InspactionAdapter sheet) throws Exception {
		View bumper = row(sheet, "I001");
		((CheckBox) bumper.findViewById(R.id.inspectionCheck)).setChecked(true);
		assertEquals(View.VISIBLE, bumper.findViewById(R.id.expandedDefectView).getVisibility());
		pick(bumper, R.id.etComboInspectionCode); // Paint
		pick(bumper, R.id.etComboIssue);          // Dent
		pick(bumper, R.id.etComboProblem);        // Major
		pick(bumper, R.id.etComboLocation);       // Front door LH
		assertEquals("Dent", ((EditText) bumper.findViewById(R.id.etComboIssue)).getText().toString());
		((EditText) bumper.findViewById(R.id.checkList)).setText("Dent near the plate");

		takePhoto(main, bumper);

		View dashboard = row(sheet, "I004");
		((CheckBox) dashboard.findViewById(R.id.inspectionCheck)).setChecked(true);
		((EditText) dashboard.findViewById(R.id.checkList)).setText("Cracked");
		complete(sheet);
	}
}
