package com.obvofen.wifimanager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvofen.phware.MTEngine;

public class WifiManagement {
    public static WifiManager.WifiLock mWifiLock;
    public static PowerManager.WakeLock mWakeLock;
    public static WifiManager mWifiManager;
    static TextView initTxtView, initView;
    static ImageView tipsview;
    static ProgressBar connDevice;

    public static void takeWifiLock(Context c) {
        // The locks are built once, on the first call. Later calls reuse them and ignore the
        // Context passed.
        if (WifiManagement.mWakeLock == null) {
            WifiManagement.mWakeLock = ((PowerManager) c
                    .getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tvman wakelock");

            mWifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

            WifiManagement.mWifiLock = mWifiManager
                    .createWifiLock("tvman");
            // A single release undoes any number of acquires of the Wi-Fi lock. The wake lock
            // keeps the default reference counting, so every acquire needs its own release.
            WifiManagement.mWifiLock.setReferenceCounted(false);
        }
        WifiManagement.mWakeLock.acquire();
        WifiManagement.mWifiLock.acquire();

    }

    /**
     * This requires an earlier takeWifiLock call, because it uses the lock fields that call
     * creates.
     */
    public static void releaseWifiLock() {
        mWakeLock.release();
        mWifiLock.release();

    }

    /**
     * This function is used to remove the extra quotation marks of ssid.
     *
     * @return ssid without quotations
     */
    private static String removeQuotationsInCurrentSSID(String name) {
        // Only a name both starting and ending with a quote is changed. "Home" in quotes becomes
        // Home without them.
        if (name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Gets the AP ssid from the device's AP config.
     *
     * @return AP ssid
     */
    public static String getDeviceName() {
    	String apSsid = null;
    	 // The ssid is element 1 of the engine's AP config. The result is null when no config is
    	 // returned.
    	 Object[] apConfig=MTEngine.FEMGetAPConfig();
		  if(apConfig!=null){
			  apSsid=(String)apConfig[1];
		  }
        return apSsid;
    }

    /**
     * Gets the SSID which the Smartphone is connected to.
     *
     * @return SSID which Smartphone connected to
     */
    public static String getWifiSSID() {
        // This requires mWifiManager, which takeWifiLock sets.
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        if (ssid != null) {
            ssid = removeQuotationsInCurrentSSID(ssid);
        }
        return ssid;
    }

    /**
     * Gets the IP address of the current Wi-Fi connection.
     *
     * @return IP address
     */
    public static int getIpAddress() {
        return mWifiManager.getConnectionInfo().getIpAddress();
    }
}
