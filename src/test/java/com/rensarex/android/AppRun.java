/*
 * Static helpers for Robolectric tests. startBackend makes sure something listens on local port 80
 * and keeps the started process in a static field for the whole run. launch starts the launcher
 * activity the way a launcher would. waitUntil runs the main looper until a condition holds. text,
 * listText and screenshot read or draw what a user would see.
 */
package com.rensarex.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Test helper: starts the backend replacement (stubs/server.py) once for the run, starts
 * activities as the program starts them, waits on the main looper, reads and draws the screen.
 */
public class AppRun {
	private static Process server;

	public static synchronized void startBackend() throws Exception {
		// Returns when this class already started the process, and also when something else
		// already listens on the port, which is then used as it is.
		if (server != null || listening())
			return;
		server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
		// Stops the child process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		// Checks every 100 ms for up to 10 seconds of wall-clock time, then fails.
		long end = System.currentTimeMillis() + 10000;
		while (!listening()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("backend replacement did not start");
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			// 200 ms connect timeout. Any failure, refusal included, counts as not listening.
			s.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The manifest's launcher activity, started with the launcher's intent. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rensarex.android");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible before returning it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Idles the main looper (and moves its clock on, so views are laid out) until the condition holds, failing after the time limit. */
	public static void waitUntil(String what, long ms, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Moves the looper's clock 50 ms and runs what is due. The real sleep below gives
			// other threads, such as network loaders, time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The text of every shown TextView (buttons included) below the view, one per line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** The text of every row of the list, as a user scrolling through it reads it. */
	public static String listText(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with no recycled view, so rows that are off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Size is at least 1 by 1, because createBitmap rejects a zero size before the window is
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
