/*
 * Activities subclass this anonymously, registering in onStart and unregistering in onStop, as
 * Search does.
 */
package com.obvofen.phware;

import android.os.Bundle;

/**
 * A receiver of what MyAPP.Post hands out on one channel (1 UI events, 2 device info, 3 data
 * callbacks); MyAPP.register sets its id.
 */
public abstract class BroadCastListener {
	public int id;

	public abstract void onBroadcast(Bundle b);
}
