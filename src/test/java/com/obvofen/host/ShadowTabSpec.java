package com.obvofen.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the real TabHost.TabSpec run (indicator and content strategies).
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
