package com.obvofen.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts each tab's activity as Robolectric builds one (created, started and resumed, but not
 * made visible, so its decor view has no parent and the TabHost can add it), one per id, and
 * answers for the activities it started.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = activities.get(id);
		if (activity == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName(), true,
					RuntimeEnvironment.getApplication().getClassLoader()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		currentId = id;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : activities.get(currentId);
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
