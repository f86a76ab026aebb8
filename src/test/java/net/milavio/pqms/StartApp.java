/*
 * Puts the server address and port into the app's preferences first, so they are stored before any
 * activity is built. It then looks up the launcher activity from the package manager and brings it
 * up. Once the main looper has run its posted work, it draws the whole window into a bitmap.
 */
package net.milavio.pqms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.milavio.common.MobizPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a tablet's launcher would, with its settings pointing at the server stand-in on
 * this machine (port from -Dserver.port, default 8080), and saves the screen it shows as
 * target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MobizPrefUtils prefs = new MobizPrefUtils(context);
		// The port is stored as a string, so with no -Dserver.port the value is "8080".
		prefs.putString("SERVER_ADDR", "127.0.0.1");
		prefs.putString("SERVER_PORT", System.getProperty("server.port", "8080"));

		// This is the intent a launcher would send, so the activity under test is whichever one
		// the manifest marks as the launcher entry, not a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass is needed because buildActivity takes a Class<? extends Activity>; a
		// non-Activity class throws ClassCastException here.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the activity visible, and passing launch
		// makes getIntent() return it.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs the tasks queued on the main looper during startup, so posted view updates are
		// applied before drawing.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; @Config asks for a 1280 by 800 dp
		// screen at mdpi, where one dp is one pixel.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode is what makes this draw real pixels under Robolectric.
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			// The quality argument 100 is ignored for PNG, which is lossless.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getName() + "; its screen is in target/screen.png");
	}
}
