package com.obvofen.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets the real TabActivity run: it finds the TabHost of its layout and sets it up.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
