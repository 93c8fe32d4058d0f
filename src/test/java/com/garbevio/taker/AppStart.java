/*
 * Runs the app's start-up path end to end under Robolectric without asserting anything. It starts
 * a ReceiptServer over stubs/www, builds the package's launcher activity from its launch Intent,
 * idles one second, builds whichever activity that started, and draws its screen to
 * target/main-screen.png. Each stage reached is printed, and the server is stopped in finally so a
 * failure does not leave it running.
 */
package com.garbevio.taker;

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
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import receiptserver.ReceiptServer;

/** The start (no test): runs the app from its launcher as Android would; README says how. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		ReceiptServer server = new ReceiptServer(new File("stubs/www"), new File("target/receipt-server")).start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launcher class comes from the manifest's launch Intent rather than a name
			// written here.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("reached " + welcome.getLocalClassName());
			// One second of idling lets a start that the launcher posted with a delay fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("reached " + main.getLocalClassName() + " with " + main.getFragmentManager().getFragments());
			View screen = main.getWindow().getDecorView();
			// createBitmap throws when the width or height is zero, so setup must already have
			// laid out the decor view; the NATIVE graphics mode makes draw produce real pixels.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("main screen drawn to target/main-screen.png");
		} finally {
			server.stop();
		}
	}
}
