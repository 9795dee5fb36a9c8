/*
 * Helpers that the tests combine into user flows on an AppHost: launch with a box file, let
 * auto-play open the scan, tap list rows after forcing a layout, read texts, swipe and press Back.
 * Some read private state by reflection, such as MyAPP's listener list or any object's own field.
 * box writes a temporary file that includes a base description and then appends lines. exitStatus
 * catches a System.exit made inside a step.
 */
package com.obvofen.host;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;
import com.obvofen.phware.MyAPP;
import com.obvofen.rootview1.R;

import org.junit.Assert;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the tests of every job take as a user would, on top of AppHost: a box description, a scan,
 * taps on list rows, the texts shown, Back.
 */
public class UserSteps {
	/** Rows of the scan screen's region list. */
	public static final int ITALY = 4, GERMANY = 5;

	/**
	 * A new test method of a class runs in the same JVM: the app's statics outlive the Application
	 * Robolectric made for the last one. Drops the listeners of that run's activities and the
	 * connection, as a new process would start.
	 */
	public static void newProcess() throws Exception {
		// Both live in statics. Clearing them before a test keeps the previous method's listener
		// count and connection out of the next one.
		listeners().clear();
		MTEngine.sharedObject().disconnectDevice();
	}

	/** Pauses and resumes the top Activity (partly covered, not stopped): as many listeners stay. */
	public static void pauseAndResume(AppHost host) throws Exception {
		// Counted before and after, so a pause/resume pair that registers again without
		// unregistering shows as a higher count.
		int n = listeners().size();
		host.stack.get(host.stack.size() - 1).pause().resume();
		Assert.assertEquals(n, listeners().size());
	}

	/** The app's registered BroadCastListeners. */
	private static List<?> listeners() throws Exception {
		// The field is static, so get takes null.
		Field f = MyAPP.class.getDeclaredField("mBroadCastListeners");
		f.setAccessible(true);
		return (List<?>) f.get(null);
	}

	/** A box description that reads box.txt, then the given lines. */
	public static String box(String... lines) throws Exception {
		return box(new File("stubs/phware/box.txt"), lines);
	}

	/** A box description that reads base, then the given lines. */
	public static String box(File base, String... lines) throws Exception {
		File f = File.createTempFile("box", ".txt");
		FileWriter w = new FileWriter(f);
		// The include path is relative to the temp file's directory; for example, a temp file in
		// /tmp and a base at /work/stubs/phware/box.txt give "include
		// ../work/stubs/phware/box.txt".
		w.write("include " + f.getParentFile().toPath().relativize(base.getAbsoluteFile().toPath())
				+ "\n");
		for (String l : lines) {
			w.write(l + "\n");
		}
		w.close();
		return f.getPath();
	}

	/** Launches with an empty list: auto-play opens the scan; picks a region and scans it through. */
	public static AppHost scanned(String box, int region) {
		AppHost host = AppHost.launch(box);
		// Waits for one quiet second, five at most, so the scan screen is on top before its region
		// list is tapped.
		host.settle(1000, 5000);
		click((ListView) host.top().findViewById(R.id.regionlist), region);
		// A fixed 11.5 s of looper time (115 steps) rather than settle, so the scan gets its full
		// time even if nothing opens.
		host.run(11500);
		return host;
	}

	/** Lets auto-play open the scan on the empty list, then leaves it with Back. */
	public static void leaveScan(AppHost host) {
		host.settle(1000, 5000);
		back(host.top());
		host.run(500);
	}

	/** Scans, plays the first channel (Rai 1) a moment, goes back: the app has the box's clock. */
	public static AppHost watchedFirst(String box, int region) {
		AppHost host = scanned(box, region);
		click((ListView) host.tab().findViewById(R.id.chlstview), 0);
		host.settle(2000, 10000);
		host.top().onBackPressed();
		host.run(1000);
		return host;
	}

	/** The list's view of the row at pos, as it shows it: the list is laid out first. */
	public static View row(ListView list, int pos) {
		// An unspecified measure and a fixed 480 by 1600 layout make the ListView create its child
		// views; without a layout, getChildAt finds no rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible position, so pos must fall within the rows
		// that the 1600-pixel height shows.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Taps the row at pos. */
	public static void click(ListView list, int pos) {
		// Passes the row view and the adapter id as a real tap would, so item-click listeners that
		// read either of them get them.
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The value of the object's own field with this name, private or not. */
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The channel list as its rows show it: "LCN|name". */
	public static List<String> channels(Activity rootView) {
		ListView list = (ListView) rootView.findViewById(R.id.chlstview);
		List<String> rows = new ArrayList<String>();
		// Each row is laid out again through row, so every row of the list must fit within the
		// fixed height.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			rows.add(text(v, R.id.text) + "|" + text(v, R.id.textchannel));
		}
		return rows;
	}

	/** A horizontal swipe on the activity, from x fromX to toX. */
	public static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share down time t and sit at y 100. The move lands halfway; for
		// example, a swipe from 400 to 100 moves through 250.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Presses and releases Back on the activity's window. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs step; the status the process exits with in it, or -1 when it doesn't exit. */
	public static int exitStatus(Runnable step) {
		// Held in a one-element array so the anonymous SecurityManager can write it.
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exit is intercepted while this manager is
			// installed.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				// Throwing stops System.exit before the JVM ends. The exception reaches the catch
				// below unless step catches it itself.
				throw new SecurityException("exit " + s);
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// the exit, stopped here
		} finally {
			// Restored in finally, so the old manager returns even when step throws something
			// else, which then propagates.
			System.setSecurityManager(old);
		}
		return status[0];
	}
}
