package com.obvofen.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake TabHost shadow so that the real TabHost adds tab views and starts
 * each tab's content.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
