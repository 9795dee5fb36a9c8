/*
 * Starts the MTEngine singleton when the application is created and keeps a static listener list.
 * register tags each listener with an id, and Post calls, in registration order, every listener
 * whose id matches.
 */
package com.obvofen.phware;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class MyAPP extends Application {
	private static ArrayList<BroadCastListener> mBroadCastListeners = new ArrayList<BroadCastListener>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		MTEngine.sharedObject().initialize(this);
	}
	
	public static void terminate(){
		// Engine shutdown runs before the process exits.
		MTEngine.sharedObject().unInitialize();
		System.exit(0);
	}
	
	public static void Post(int id, Bundle bundle){
		for(int i=0; i<mBroadCastListeners.size();i++){
			if(mBroadCastListeners.get(i).id == id){
				if(mBroadCastListeners.get(i) != null){
					mBroadCastListeners.get(i).onBroadcast(bundle);
				}
			}
		}
	}
	
	public static void unRegister(BroadCastListener listener){
		for(int i=0; i<mBroadCastListeners.size();i++){
			if(mBroadCastListeners.get(i) == listener){
				// Decrementing i re-checks the slot the next element shifted into, so every copy
				// of the listener is removed.
				mBroadCastListeners.remove(i--);
			}
		}
	}
	

	public static void register(BroadCastListener listener, int id){
		listener.id = id;
		mBroadCastListeners.add(listener);
	}
}
