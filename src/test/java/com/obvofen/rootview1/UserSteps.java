package com.obvofen.rootview1;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.host.AppHost;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.MyAPP;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the tests of jobs 1-6, 14 and 16 take as a user would, on top of AppHost.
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
		Field f = MyAPP.class.getDeclaredField("mBroadCastListeners");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		MTEngine.sharedObject().disconnectDevice();
	}

	/** A box description that reads box.txt, then the given lines. */
	public static String box(String... lines) throws Exception {
		File f = File.createTempFile("box", ".txt");
		FileWriter w = new FileWriter(f);
		w.write("include " + f.getParentFile().toPath().relativize(new File("stubs/phware/box.txt")
				.getAbsoluteFile().toPath()) + "\n");
		for (String l : lines) {
			w.write(l + "\n");
		}
		w.close();
		return f.getPath();
	}

	/** Launches with an empty list: auto-play opens the scan; picks a region and scans it through. */
	public static AppHost scanned(String box, int region) {
		AppHost host = AppHost.launch(box);
		host.settle(1000, 5000);
		click((ListView) host.top().findViewById(R.id.regionlist), region);
		host.run(11500);
		return host;
	}

	public static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	public static void click(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The channel list as its rows show it: "LCN|name". */
	public static List<String> channels(Activity rootView) {
		ListView list = (ListView) rootView.findViewById(R.id.chlstview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			rows.add(text(v, R.id.text) + "|" + text(v, R.id.textchannel));
		}
		return rows;
	}

	/** Presses and releases Back on the activity's window. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs step; the status the process exits with in it, or -1 when it doesn't exit. */
	public static int exitStatus(Runnable step) {
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// the exit, stopped here
		} finally {
			System.setSecurityManager(old);
		}
		return status[0];
	}
}
