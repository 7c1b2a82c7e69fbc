/*
 * Runs the app end to end under Robolectric against a local backend replacement. The server's URL
 * goes into the backend.url system property before any screen starts. The splash AppStart is built
 * and drawn to a PNG, and the looper runs until AppStart asks for Main. Main is built from that
 * intent, given time for its requests, drawn to a second PNG, and its visible texts are printed.
 * The finally block stops the server even when a step fails.
 */
package com.seltatro.nanchuan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.nanchuan.ui.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the backend replacement on this machine and the app from its launcher AppStart
 * under Robolectric, writes target/start-splash.png and target/start-main.png and prints what Main
 * shows. Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address.
		HttpServer server = backend.BackendServer.start(0);
		System.setProperty("backend.url", "http://localhost:" + server.getAddress().getPort());
		try {
			AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
			png(splash, "target/start-splash.png");
			Intent next = null;
			// Polls for at most 300 rounds. Each round moves the looper clock 100 ms and sleeps 20
			// ms of real time for request threads, so AppStart gets up to 30 s of simulated time.
			for (int i = 0; i < 300 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) throw new AssertionError("AppStart did not open Main");
			Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			// Gives Main 2 s of looper time and about 1 s of real time to load and show its data
			// before the screenshot.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			png(main, "target/start-main.png");
			System.out.println("Main shows:");
			print(main.getWindow().getDecorView());
		} finally {
			server.stop(0);
		}
	}

	private static void png(Activity a, String file) throws Exception {
		View v = a.getWindow().getDecorView();
		// The window was never attached to a real screen, so it is laid out at a fixed 480 by 800
		// pixels and drawn into a bitmap of the same size.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
	}

	private static void print(View v) {
		// Skips a whole hidden subtree and prints only text views that hold some text.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
