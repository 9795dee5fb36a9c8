package com.obvofen.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets the real ActivityGroup run with its LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
