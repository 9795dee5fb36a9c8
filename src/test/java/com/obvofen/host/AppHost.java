/*
 * Drives a Robolectric run the way a phone's system would. launch sets the box path property and
 * sets up MainActivity as the bottom of stack. start stops the current top before building the new
 * one, so only the top is ever resumed. run advances the main looper in fixed steps; after each
 * step it either builds the next Activity the app asked for or, if none, pops a finishing top and
 * restarts the one below it. settle repeats run until a quiet period passes, and stack is public
 * so callers can drive its controllers directly.
 */
package com.obvofen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obvofen.rootview1.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as a phone would do it: launches MainActivity, lets the main looper run, builds
 * and shows on top each Activity the app starts (with the surfaces of its window), and gives way to
 * the one below when the top one finishes. Used by the start and by the tests.
 */
public class AppHost {
	/**
	 * Time is counted in whole steps, so run(150) idles two steps (t 0 and 100), 200 ms in all.
	 */
	private static final long STEP_MS = 100;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** Launches the app with the box description at path (relative to the project root). */
	public static AppHost launch(String box) {
		// Set before MainActivity is built, so anything that reads phware.box while the app sets
		// up sees this path.
		System.setProperty("phware.box", box);
		AppHost host = new AppHost();
		host.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		return host;
	}

	/** Starts an Activity as the app would, on top of the stack; creates its window's surfaces. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		// The old top is paused and stopped before the new one is set up, as on a device. This
		// needs a non-empty stack, which launch provides.
		stack.get(stack.size() - 1).pause().stop();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		// Fires the SurfaceHolder callbacks of the new window once, right after setup, so surface
		// code in the started Activity runs.
		createSurfaces(c.get().getWindow().getDecorView());
		return c.get();
	}

	/** As the system does when a window shows: each SurfaceView's holder tells its callbacks. */
	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v)
					.getFakeSurfaceHolder();
			for (SurfaceHolder.Callback c : holder.getCallbacks()) {
				c.surfaceCreated(holder);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				createSurfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** Runs the main looper for ms of its time; true when an Activity was started or finished. */
	public boolean run(long ms) {
		boolean changed = false;
		for (long t = 0; t < ms; t += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			// getNextStartedActivity takes the oldest recorded start off the queue, so at most one
			// Activity is built per step; several starts made in one step are built over the
			// following steps.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component is consumed and ignored, and it does not count as a
			// change.
			if (intent != null && intent.getComponent() != null) {
				changed = true;
				try {
					start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
							intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else if (stack.size() > 1 && top().isFinishing()) {
				changed = true;
				// The finished top is paused, stopped and destroyed before the one below is
				// restarted and resumed, the order a device uses.
				stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(stack.size() - 1).restart().resume();
			}
		}
		return changed;
	}

	/** Runs until nothing has been started or finished for quietMs, at most maxMs. */
	public void settle(long quietMs, long maxMs) {
		long quiet = 0;
		// Any change resets quiet to zero. For example, settle(1000, 5000) returns after ten steps
		// in a row with no change, or after 50 steps whatever happens.
		for (long t = 0; t < maxMs && quiet < quietMs; t += STEP_MS) {
			quiet = run(STEP_MS) ? 0 : quiet + STEP_MS;
		}
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The Activity of the current tab, when the top one is MainActivity. */
	public Activity tab() {
		// Casts the top to TabActivity, so this throws ClassCastException when another Activity is
		// on top.
		return ((TabActivity) top()).getLocalActivityManager().getCurrentActivity();
	}

	/** Switches MainActivity to the tab with this tag (channel, recordItem, file, more). */
	public Activity tab(String tag) {
		((TabActivity) top()).getTabHost().setCurrentTabByTag(tag);
		return tab();
	}
}
