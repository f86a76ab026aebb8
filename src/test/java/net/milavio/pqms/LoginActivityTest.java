/*
 * Robolectric tests of the login screen, run against the local test server that the base class
 * points the settings at. The tests cover starting the app from its launcher intent, a good
 * sign-in, a password the server rejects, empty fields that are refused locally, and a change made
 * in the settings dialog that the next request uses. Each sign-in clicks the button and then calls
 * runTasks. That lets the login AsyncTask and the result it posts to the main thread finish before
 * the test asserts anything.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.milavio.pqms.vpc.R;

public class LoginActivityTest extends AppTestBase {

	/** The activity that the manifest's launcher entry names, started as the launcher would. */
	private LoginActivity launch() throws Exception {
		// The activity class comes from the launcher intent instead of being named directly, so
		// the test also checks the manifest. If that entry names some other activity, the cast
		// below throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher entry", intent);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (LoginActivity) Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * This fills both fields, clicks Login, and runs the queued request to the end.
	 */
	private void signIn(LoginActivity activity, String id, String password) {
		((EditText) activity.findViewById(R.id.tbx_user_id)).setText(id);
		((EditText) activity.findViewById(R.id.tbx_user_pw)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		runTasks();
	}

	@Test
	public void launcherOpensLoginWithIdAndPasswordFields() throws Exception {
		LoginActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.tbx_user_id));
		assertNotNull(activity.findViewById(R.id.tbx_user_pw));
	}

	@Test
	public void rightSignInStoresUserAndOpensSheet() throws Exception {
		LoginActivity activity = launch();
		signIn(activity, "inspector1", "pass1");

		// This is null when nothing was started, so a failed login would fail here with a
		// NullPointerException.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SheetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("U0001", prefs.getString("USER_CD", ""));
		assertEquals("Jane Inspector", prefs.getString("USER_NM", ""));
		assertEquals("SV", prefs.getString("WORK_PORT", ""));
		// DELETE_DAY is read straight from that preferences file with a default of 0, so a 0 would
		// mean it was never written. -3 is the value expected for this user.
		assertEquals(-3, context.getSharedPreferences("PQMS_VPC_PREF", 0).getInt("DELETE_DAY", 0));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity activity = launch();
		signIn(activity, "inspector1", "wrong");
		// No activity starts, and the error text shown is the server's own message.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Invalid ID or password", latestMessage());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
		LoginActivity activity = launch();
		// Both fields are empty, so the ID is checked first.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("Please input your ID", latestMessage());
		((EditText) activity.findViewById(R.id.tbx_user_id)).setText("inspector1");
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("Please input your PASSWORD", latestMessage());
		// No queued task shows that both refusals happen before any request is sent.
		assertFalse(hasPendingTasks());
	}

	@Test
	public void settingsSavedInDialogAreUsedByNextRequest() throws Exception {
		// Port 1 is not the server's port, so the sign-in below can only succeed if the port saved
		// in the dialog is used.
		prefs.putString("SERVER_PORT", "1");
		prefs.putString("WORK_PORT", "SV");
		LoginActivity activity = launch();
		activity.findViewById(R.id.btnSetting).performClick();
		// Idling the main looper lets the dialog fragment attach and show.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		EditText port = (EditText) dialog.findViewById(R.id.tbx_port);
		assertEquals("1", port.getText().toString());
		port.setText(String.valueOf(server.port()));
		((RadioButton) dialog.findViewById(R.id.rb_vin)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.cbx_port)).setSelection(2); // WP - WestPoint, GA
		// Save writes the preferences inside onClick itself, so they can be read right away.
		dialog.findViewById(R.id.btn_save).performClick();

		assertFalse(prefs.getBoolean("BARCODE_KEYSTROKE", true));
		signIn(activity, "worker2", "pass2");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SheetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("U0002", prefs.getString("USER_CD", ""));
		// This user gets -2 instead of the first user's -3, which shows that the value follows the
		// signed-in account.
		assertEquals(-2, context.getSharedPreferences("PQMS_VPC_PREF", 0).getInt("DELETE_DAY", 0));
	}
}
