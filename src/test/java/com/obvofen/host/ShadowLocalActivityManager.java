/*
 * Stands in for LocalActivityManager under Robolectric. Each tab id maps to an ActivityController
 * and a tracked lifecycle level, and moveTo walks a controller between levels. The tab host calls
 * startActivity when a tab is shown, while the dispatch methods follow the group Activity's own
 * lifecycle. groupResumed remembers whether the group is resumed, so a tab shown later is resumed
 * at once. currentId names the tab that getCurrentActivity answers for.
 */
package com.obvofen.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts each tab's activity as Robolectric builds one (not made visible, so its decor view has no
 * parent and the TabHost can add it), one per id, and answers for the activities it started. As
 * on a device, the current tab is resumed and paused with its group, a tab left for another is
 * paused, and all are stopped and destroyed with the group.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Ordered so that moveTo can compare levels with less-than and greater-than.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<String, ActivityController<? extends Activity>>();
	private final Map<String, Integer> states = new HashMap<String, Integer>();
	private String currentId;
	private boolean groupResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (currentId != null && !currentId.equals(id)) {
			// min keeps a tab that is already at CREATED where it is, so leaving a stopped tab
			// does not restart it.
			moveTo(currentId, Math.min(states.get(currentId), STARTED));
		}
		// A second start with a known id reuses the existing controller and ignores the new
		// intent.
		if (!activities.containsKey(id)) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName(), true,
					RuntimeEnvironment.getApplication().getClassLoader()).asSubclass(Activity.class);
			// Built without visible() or resume(). The tab sits at STARTED until moveTo resumes
			// it, and its decor view stays unattached.
			activities.put(id, Robolectric.buildActivity(cls, intent).create().start().postCreate(null));
			states.put(id, STARTED);
		}
		currentId = id;
		// If the group is not resumed yet, dispatchResume resumes this tab later.
		if (groupResumed) {
			moveTo(id, RESUMED);
		}
		return activities.get(id).get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		groupResumed = true;
		if (currentId != null) {
			moveTo(currentId, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		groupResumed = false;
		if (currentId != null) {
			moveTo(currentId, Math.min(states.get(currentId), STARTED));
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (String id : activities.keySet()) {
			moveTo(id, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Stops every tab first, so each controller passes through pause and stop before destroy.
		dispatchStop();
		for (ActivityController<? extends Activity> c : activities.values()) {
			c.destroy();
		}
		// From here on, getCurrentActivity and getActivity answer null until a tab is started
		// again.
		activities.clear();
		currentId = null;
	}

	/**
	 * Moves up from CREATED with restart then resume, and from STARTED with resume alone. Moves
	 * down by pausing a resumed tab, and stops it only when the target is CREATED; for example,
	 * RESUMED to CREATED calls pause then stop. An equal level does nothing except record the
	 * state.
	 */
	private void moveTo(String id, int state) {
		ActivityController<? extends Activity> c = activities.get(id);
		int now = states.get(id);
		if (state > now) {
			if (now == CREATED) {
				c.restart();
			}
			c.resume();
		} else if (state < now) {
			if (now == RESUMED) {
				c.pause();
			}
			if (state == CREATED) {
				c.stop();
			}
		}
		states.put(id, state);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// currentId is set only after its controller is stored and is cleared together with
		// activities, so the lookup here finds a controller.
		return currentId == null ? null : activities.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.containsKey(id) ? activities.get(id).get() : null;
	}
}
