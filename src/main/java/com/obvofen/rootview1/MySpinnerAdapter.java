/*
 * Adds nothing to ArrayAdapter: resource is the row layout, and the array supplies the items.
 */
package com.obvofen.rootview1;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The string adapter of Setting's hotspot spinners.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {
	public MySpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
