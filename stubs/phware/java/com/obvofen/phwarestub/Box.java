package com.obvofen.phwarestub;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obvofen.phware.Label;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phwarestub.Description.Event;
import com.obvofen.phwarestub.Description.Mux;
import com.obvofen.phwarestub.Description.Net;
import com.obvofen.phwarestub.Description.RecFile;
import com.obvofen.phwarestub.Description.Service;
import com.obvofen.record.RecordItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A stand-in for the Wi-Fi DVB-T tuner box and its vendor library libphware, for running the app
 * on a computer. stubs/phware/phware.c forwards each native method of MTEngine that the app calls
 * to the static method of the same name here. What the box reports is computed from a box
 * description (stubs/phware/box.txt, or the file named by the system property phware.box, read
 * again at each discovery) and from what the app sends. Front-end events (100-198) go out through
 * MTEngine.HandlePBCallBack and come back to PHHandleCommandEvents on the main thread, which turns
 * them into the UI events the app handles.
 * <p>
 * Time: everything the box does later is posted on the main looper (Robolectric's paused looper:
 * idling it runs the box). The box's clock (data 31, EPG times) starts at this machine's clock at
 * PHInit and runs with the looper's clock (SystemClock.uptimeMillis), so idling advances it too;
 * under Robolectric System.currentTimeMillis() does not follow the looper.
 * <p>
 * Rules chosen:
 * <ul>
 * <li>A multiplex below SNR_LOCK_MIN (8 dB) doesn't lock: live TV reports UI 307 param 0, a scan
 * finds nothing there. Signal level 0-5: 0 below 8 dB, else 1 + (SNR - 8) / 4, at most 5.
 * <li>Service handles are positive numbers given to each list entry as it is added (scan or
 * load), never reused while the library runs; FEMGetServiceInfo(index) gives the handle that the
 * other FEMGetService* calls take.
 * <li>The list is kept in LCN order (entries without an LCN last, scan order among equals): the
 * app shows the channels in the order it reads them. It is saved in chlist.dat under PHInit's
 * path at the end of a scan and on each change the app commits, and loaded by PHInit.
 * <li>LCN conflicts (region IT): walking the list in order, an entry whose LCN an earlier entry of
 * another service already has gets the first free number from 850 up (Italy's range for
 * conflicting services); an entry of a service listed earlier on another frequency takes that
 * entry's number.
 * <li>Scan: 310 param = number of frequencies; per frequency 311 param = progress in percent,
 * then 312 param = the frequency (Hz) if it locks and 313 param = handle of each service found
 * (its media type tells TV 0x42 from radio 0x41); then 300 param 3, or 300 param 1 after
 * PHStopSearch. A frequency matches a mux of the description with the same Hz and bandwidth
 * (bandwidth 0: any).
 * <li>Live TV: 301 (svc); after 400 ms 302, or 307 when the mux doesn't lock; after 500 ms more
 * 303 and 325 (video params) and video frames (player data 260) five a second. A scrambled service
 * gets 329 param 1 and no picture. While tuned: data 31 every 30 s, 28 param 1 again when the
 * present event ends.
 * <li>Record items cross as RecUtil.addRecItem leaves them: UTC wall-clock fields whose month
 * counts from 1; the box keeps the fields as given (data 41 gives them back unchanged) and keeps
 * items, recorded files and removed description files in storage.dat under PHInit's path. The
 * box's clock runs the items, connected or not (UI events only while connected): at an item's
 * start without storage the item is dropped; with live TV on another frequency 332 param 3 and
 * FEMRecConfirm(non-zero records, 0 drops; an unanswered item is dropped at its end); else it
 * records (332 param 1), stopping live TV on another frequency (one tuner: 300 param 0). At the
 * end or on FEMRemoveRecItem: 332 param 2, the item dropped, a file added (path
 * /mnt/usb/rec/yyyymmdd_hhmmss_program.ts, UTC date, REC_KB_S a second), 332 param 7. Free space
 * is the description's less what was recorded since (also while recording) plus what was removed.
 * <li>PHPlayUrl: att://programid=N plays the recording in progress (mode 2), rmf:// a file of the
 * storage (mode 3) from setpos; both: 302 then after 500 ms 303. The file position is seconds of
 * the box's clock while playing (state 3), held while paused (4); at the end 300 param 2. Unknown
 * recording 309 ER_INVALIDSERVICE, unknown file 309 ER_OPENFILE_FAIL, other URLs 309
 * ER_UNSUPPORTED_FILEFORMAT.
 * <li>Wi-Fi: FEMGetAPConfig gives the description's hotspot until FEMSetAPConfig changes it; the
 * apply byte is 0. Both setters only keep what they get: the app itself shows the connection lost
 * (it disconnects), so no 317 comes.
 * <li>Background mode needs "AM" at chars 7-8 of the firmware and 12 V (else ER_UNSUPPORTED_
 * OPERATION). The app passes its intervals and gaps in seconds (its gap minutes times 60, and 300
 * or 120 s check gaps). FEMConfigBGScan: interval > 0 a scan now and then every interval, < 0
 * the first after -interval, 0 none; a scan tunes each frequency for SCAN_TUNE_MS (335 param 1
 * ... 2), replaces the list when the services found differ (335 param 3, entries kept keep their
 * handles); a scan due during a channel scan gives 335 param 403, and PHStartSearch ends a
 * background scan under way. FEMConfigBGCheckSignal / Gap: 335 param 0 every gap seconds while
 * frequencies are listed; FEMGetBGSignalSNR is the multiplex's SNR.
 * <li>FEMGetAllSNR: the tuner count, then per tuner the SNR of the frequency in use plus the
 * tuner's offset (the description's tuners line).
 * </ul>
 */
public class Box {
	static final int MEDIA_TV = 0x42;
	static final int MEDIA_RADIO = 0x41;
	static final int SNR_LOCK_MIN = 8;
	static final int TUNE_MS = 400;
	static final int BUFFER_MS = 500;
	static final int FRAME_MS = 200;
	static final int TDT_MS = 30000;
	static final int SCAN_TUNE_MS = 200;
	static final int SCAN_PARSE_MS = 300;
	static final int NET_MS = 300;
	static final int DATA_MS = 100;
	// Tokens of the posted work, so that each kind can be cancelled alone.
	static final Object NET = new Object();
	static final Object PLAY = new Object();
	static final Object SCAN = new Object();
	static final Object DATA = new Object();
	static final Object REC = new Object();
	static final Object FILE_END = new Object();
	static final Object BG_SCAN = new Object();
	static final Object BG_SCANNING = new Object();
	static final Object BG_CHECK = new Object();
	/** KB a recording takes a second (4 Mbit/s). */
	static final int REC_KB_S = 500;
	static final int BG_ON_VOLTAGE = 12;

	static Handler handler;
	static String path;
	static Description desc;
	/** The service list, in LCN order (see sortList). */
	static ArrayList<Service> list = new ArrayList<Service>();
	static int nextHandle = 1;
	static String region;
	static String pendingIp;
	static String connectedIp;
	/** Machine state: 0 idle, 1 tuning, 2 buffering, 3 playing, 4 paused, 5 searching. */
	static int state;
	static int playMode;
	static Service playing;
	/** Frequency the tuner is on, 0 for none. */
	static int tuned;
	static boolean badSignal;
	static int audioTrack;
	static int subtitleTrack = -1;
	static int decodeLevel;
	static int checkSignalGap;
	static int frames;
	static int[] scanFreqs;
	static int[] scanBws;
	static int scanPos;
	// The box's storage: data 41 and data 40 payloads, recording state, space.
	static final ArrayList<Object[]> recItems = new ArrayList<Object[]>();
	static final ArrayList<Object[]> files = new ArrayList<Object[]>();
	/** Files recorded by the box (also in files), and paths of description files removed. */
	static final ArrayList<Object[]> recorded = new ArrayList<Object[]>();
	static final ArrayList<String> removed = new ArrayList<String>();
	/** The item recording and the time it started; the item waiting for FEMRecConfirm. */
	static Object[] recording;
	static long recStart;
	static Object[] confirming;
	static boolean storage;
	static int totalMB;
	// File playback: the file, its position (s) at fileClock (box time).
	static Object[] playFile;
	static int filePos;
	static long fileClock;
	// The box's Wi-Fi: {byte[]{mask, channel, security, apply}, ssid, password}; the WLAN it joins.
	static Object[] apConfig;
	static String wlanSsid;
	static String wlanPassword;
	// Background mode.
	static boolean bgMode;
	static boolean bgScanning;
	static int[] bgScanFreqs;
	static int[] bgScanBws;
	static int bgScanInterval;
	static int[] checkFreqs;
	static int[] reserved;

	static long clockBase;
	static long uptimeBase;

	static long now() {
		return clockBase + SystemClock.uptimeMillis() - uptimeBase;
	}

	static void post(int event, int param) {
		MTEngine.HandlePBCallBack(event, param);
	}

	static void later(Object token, long ms, Runnable r) {
		handler.postDelayed(r, token, ms);
	}

	static File descriptionFile() {
		return new File(System.getProperty("phware.box", "stubs/phware/box.txt"));
	}

	static Description description() {
		if (desc == null) {
			readDescription();
		}
		return desc;
	}

	static void readDescription() {
		desc = Description.read(descriptionFile(), now());
		files.clear();
		for (RecFile f : desc.files) {
			if (!removed.contains(f.path)) {
				files.add(fileData(f));
			}
		}
		files.addAll(recorded);
		storage = desc.storage;
		totalMB = desc.totalMB;
		if (region == null) {
			region = desc.region;
		}
	}

	static boolean connected() {
		return connectedIp != null;
	}

	static Service find(int handle) {
		for (Service s : list) {
			if (s.handle == handle) {
				return s;
			}
		}
		return null;
	}

	static int snr(int freq) {
		Mux m = description().mux(freq);
		return m == null ? 0 : m.snr;
	}

	static void sortList() {
		Collections.sort(list, new Comparator<Service>() {
			@Override
			public int compare(Service a, Service b) {
				return Long.compare(a.lcn == 0 ? Long.MAX_VALUE : a.lcn, b.lcn == 0 ? Long.MAX_VALUE
						: b.lcn);
			}
		});
	}

	static boolean saveList() {
		return path != null && Description.writeList(new File(path, "chlist.dat"), region, list);
	}

	// ---- library and connection ----

	public static int PHInit(int sdk, String p) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = new Handler(Looper.getMainLooper());
		clockBase = System.currentTimeMillis();
		uptimeBase = SystemClock.uptimeMillis();
		path = p;
		desc = null;
		pendingIp = null;
		connectedIp = null;
		stopPlay();
		scanFreqs = null;
		playMode = 0;
		decodeLevel = 0;
		recording = null;
		confirming = null;
		apConfig = null;
		bgMode = false;
		bgScanning = false;
		checkFreqs = null;
		loadStorage();
		runItems();
		String[] r = new String[1];
		list = Description.readList(new File(p, "chlist.dat"), r);
		for (Service s : list) {
			s.handle = nextHandle++;
		}
		region = r[0];
		return Macro.ER_OK;
	}

	public static void PHCleanup() {
		stopBG();
		stopPlay();
		scanFreqs = null;
		connectedIp = null;
		handler.removeCallbacksAndMessages(null);
	}

	public static int FEMDiscoverDevice(String ownIp) {
		readDescription();
		final ArrayList<Net> nets = new ArrayList<Net>(desc.nets);
		later(NET, NET_MS, new Runnable() {
			@Override
			public void run() {
				for (Net n : nets) {
					MTEngine.HandleFEMDataCallBack(Macro.FEMDT_DEVICEDESC, 0, new Object[] { n.ip,
							n.ssid, new char[] { n.state, n.mode } });
				}
				post(Macro.FEM_EVENT_DEVICE_DISCOVERY_DONE, nets.size());
			}
		});
		return Macro.ER_OK;
	}

	public static int PHConnectDevice(int type, Object ip) {
		if (type != Macro.IT_WIFI) {
			return Macro.ER_UNSUPPORTED_OPERATION;
		}
		pendingIp = String.valueOf(ip);
		Net n = description().net(pendingIp);
		final int res = n == null ? Macro.ER_NODEVICEFOUND
				: n.state != 'I' ? Macro.ER_DEVICE_ALREADYOPEN : Macro.ER_OK;
		later(NET, NET_MS, new Runnable() {
			@Override
			public void run() {
				post(Macro.FEM_EVENT_CONN_COMPLETE, res);
			}
		});
		return Macro.ER_OK;
	}

	public static int PHDisconnectDevice() {
		handler.removeCallbacksAndMessages(NET);
		stopBG();
		stopPlay();
		connectedIp = null;
		return Macro.ER_OK;
	}

	/** Front-end events come back here on the main thread; they become UI events. */
	public static void PHHandleCommandEvents(int event, int param) {
		switch (event) {
		case Macro.FEM_EVENT_CONN_COMPLETE:
			if (param >= 0) {
				connectedIp = pendingIp;
			}
			post(Macro.UIEVENT_CONN_COMPLETE, param);
			break;
		case Macro.FEM_EVENT_DEVICE_DISCOVERY_DONE:
			post(Macro.UIEVENT_DEVICE_DISCOVERY_DONE, param);
			break;
		case Macro.FEM_EVENT_CONN_LOST:
			stopPlay();
			scanFreqs = null;
			connectedIp = null;
			post(Macro.UIEVENT_CONN_LOST, param);
			break;
		case Macro.FEM_EVENT_WLCONN_BADSIG:
			post(Macro.UIEVENT_WIRELESSCONN_BADSIG, param);
			break;
		case Macro.FEM_EVENT_WLCONN_RESTORE:
			post(Macro.UIEVENT_WIRELESSCONN_RESTORE, param);
			break;
		case Macro.FEM_EVENT_DEVICE_ERROR:
			post(Macro.UIEVENT_ERROR, param);
			break;
		case Macro.FEM_EVENT_DEVICE_ATTACH:
			post(Macro.UIEVENT_DEVICE_ATTACH, param);
			break;
		case Macro.FEM_EVENT_DEVICE_DETACH:
			post(Macro.UIEVENT_DEVICE_DETACH, param);
			break;
		case Macro.FEM_EVENT_LOCKED:
			if (param != tuned) {
				break;
			}
			if (state == Macro.PB_STATE_SEARCHING) {
				post(Macro.UIEVENT_SEARCH_PARSE, param);
				later(SCAN, SCAN_PARSE_MS, new Runnable() {
					@Override
					public void run() {
						addScanServices();
					}
				});
			} else if (playing != null) {
				onLocked();
			}
			break;
		case Macro.FEM_EVENT_UNLOCKED:
			if (param != tuned) {
				break;
			}
			if (state == Macro.PB_STATE_SEARCHING) {
				scanNext();
			} else if (playing != null) {
				handler.removeCallbacksAndMessages(PLAY);
				state = Macro.PB_STATE_TUNING;
				badSignal = true;
				post(Macro.UIEVENT_BAD_SIGNAL, 0);
			}
			break;
		case Macro.FEM_EVENT_SEARCH_SERVICE:
			if (state == Macro.PB_STATE_SEARCHING) {
				post(Macro.UIEVENT_SEARCH_SERVICE, param);
			}
			break;
		case Macro.FEM_EVENT_SEARCH_DONE:
			if (state == Macro.PB_STATE_SEARCHING) {
				state = Macro.PB_STATE_IDLE;
				tuned = 0;
				scanFreqs = null;
				post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_SEARCH_DONE);
			}
			break;
		}
	}

	public static String FEMGetDeviceInfo() {
		return connected() ? desc.firmware : null;
	}

	public static int FEMGetDeviceVoltage() {
		return connected() ? desc.voltage : 0;
	}

	public static byte FEMGetBatteryInfo() {
		return connected() ? (byte) desc.battery : 0;
	}

	public static int FEMGetSignalStatus() {
		int snr = tuned == 0 ? 0 : snr(tuned);
		return snr < SNR_LOCK_MIN ? 0 : Math.min(5, 1 + (snr - SNR_LOCK_MIN) / 4);
	}

	public static int FEMConfigBGCheckSignalGap(int gap) {
		checkSignalGap = gap;
		scheduleCheck();
		return Macro.ER_OK;
	}

	// ---- service list ----

	public static void FEMClearServiceList() {
		list.clear();
	}

	public static int FEMGetServiceCount() {
		return list.size();
	}

	public static int FEMGetServiceInfo(int index) {
		return index >= 0 && index < list.size() ? list.get(index).handle : 0;
	}

	public static int FEMGetServiceMediaType(int svc) {
		Service s = find(svc);
		return s == null ? 0 : s.mediaType;
	}

	public static void FEMSetServiceMediaType(int svc, int type) {
		Service s = find(svc);
		if (s != null) {
			s.mediaType = type;
		}
	}

	public static Label FEMGetServiceLabel(int svc) {
		Service s = find(svc);
		return s == null ? null : new Label(s.name.clone());
	}

	public static int FEMGetServiceID(int svc) {
		Service s = find(svc);
		return s == null ? 0 : s.sid;
	}

	public static short[] FEMGetServiceNITDetails(int svc) {
		Service s = find(svc);
		return s == null ? null : new short[] { (short) s.lcn, (short) s.net, (short) s.ts };
	}

	public static int FEMGetServiceFrequency(int svc) {
		Service s = find(svc);
		return s == null ? 0 : s.freq;
	}

	public static int FEMGetServiceBandwidth(int svc) {
		Service s = find(svc);
		return s == null ? 0 : s.bw;
	}

	public static short[] FEMGetServiceESPIDs(int svc) {
		Service s = find(svc);
		return s == null ? null : s.pids.clone();
	}

	public static boolean FEMIsScrambledService(int svc) {
		Service s = find(svc);
		return s != null && s.scrambled;
	}

	public static int FEMRemoteChListUpdateSvc(int svc) {
		if (find(svc) == null) {
			return Macro.ER_INVALIDSERVICE;
		}
		return saveList() ? Macro.ER_OK : Macro.ER_OPENFILE_FAIL;
	}

	public static int FEMSaveServicesToFile(String file) {
		return Description.writeList(new File(file), region, list) ? Macro.ER_OK
				: Macro.ER_OPENFILE_FAIL;
	}

	public static byte[] FEMGetScanRegion() {
		description();
		return region == null ? null : region.getBytes();
	}

	public static void FEMSetScanRegion(byte[] r) {
		region = r == null ? null : new String(r).trim();
		saveList();
	}

	public static void FEMHandleLCNConflicts() {
		boolean changed = false;
		for (int i = 0; i < list.size(); i++) {
			Service s = list.get(i);
			if (s.lcn == 0) {
				continue;
			}
			Service same = null;
			boolean taken = false;
			for (int j = 0; j < i; j++) {
				Service o = list.get(j);
				if (o.sameTriplet(s)) {
					same = o;
				} else if (o.lcn == s.lcn) {
					taken = true;
				}
			}
			int lcn = same != null ? same.lcn : taken ? freeLcn() : s.lcn;
			if (lcn != s.lcn) {
				s.lcn = lcn;
				changed = true;
			}
		}
		if (changed) {
			sortList();
			saveList();
		}
	}

	static int freeLcn() {
		for (int n = 850; n < 1000; n++) {
			boolean used = false;
			for (Service s : list) {
				used |= s.lcn == n;
			}
			if (!used) {
				return n;
			}
		}
		return 0;
	}

	// ---- storage: record items (data 41) and recorded files (data 40) ----

	public static int FEMGetRecordInfo(int[] info) {
		description();
		info[0] = recording != null ? 1 : 2;
		info[1] = storage ? 4 : 0;
		info[2] = recording != null ? ((int[]) recording[4])[0] : 0;
		info[3] = freeMB();
		info[4] = totalMB;
		return Macro.ER_OK;
	}

	public static void FEMBrowseRecitems() {
		later(DATA, DATA_MS, new Runnable() {
			@Override
			public void run() {
				int n = 0;
				if (connected()) {
					for (Object[] o : recItems) {
						MTEngine.HandleFEMDataCallBack(Macro.FEMDT_RECITEM, 0, o.clone());
						n++;
					}
				}
				post(Macro.UIEVENT_RECITEMS_DONE, n);
			}
		});
	}

	public static void FEMBrowseRemotefile() {
		later(DATA, DATA_MS, new Runnable() {
			@Override
			public void run() {
				int n = 0;
				if (connected() && storage) {
					for (Object[] o : files) {
						MTEngine.HandleFEMDataCallBack(Macro.FEMDT_REMOTEFILE_ITEM, 0, o.clone());
						n++;
					}
				}
				post(Macro.UIEVENT_REMOTEFILE_DONE, n);
			}
		});
	}

	// ---- scan ----

	public static void PHStartSearch(int[] freqs, int[] bws) {
		if (!connected() || freqs == null) {
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_USER_TERMINATE);
			return;
		}
		if (playing != null || playFile != null) {
			stopPlay();
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_PLAYBACK_STOP);
		}
		endBGScan();
		handler.removeCallbacksAndMessages(SCAN);
		scanFreqs = freqs.clone();
		scanBws = bws == null ? new int[freqs.length] : bws.clone();
		scanPos = -1;
		list.clear();
		state = Macro.PB_STATE_SEARCHING;
		post(Macro.UIEVENT_STATE_SEARCHING, freqs.length);
		scanNext();
	}

	public static void PHStopSearch() {
		if (state != Macro.PB_STATE_SEARCHING) {
			return;
		}
		handler.removeCallbacksAndMessages(SCAN);
		state = Macro.PB_STATE_IDLE;
		tuned = 0;
		scanFreqs = null;
		sortList();
		saveList();
		post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_USER_TERMINATE);
	}

	/** The multiplex on the frequency being scanned, if it has that bandwidth and locks. */
	static Mux scanMux() {
		Mux m = description().mux(tuned);
		int bw = scanBws[scanPos];
		return m != null && (bw == 0 || bw == m.bw) && m.snr >= SNR_LOCK_MIN ? m : null;
	}

	static void scanNext() {
		scanPos++;
		if (scanPos >= scanFreqs.length) {
			sortList();
			saveList();
			post(Macro.FEM_EVENT_SEARCH_DONE, list.size());
			return;
		}
		tuned = scanFreqs[scanPos];
		post(Macro.UIEVENT_SEARCH_TUNE, scanPos * 100 / scanFreqs.length);
		later(SCAN, SCAN_TUNE_MS, new Runnable() {
			@Override
			public void run() {
				post(scanMux() != null ? Macro.FEM_EVENT_LOCKED : Macro.FEM_EVENT_UNLOCKED, tuned);
			}
		});
	}

	static void addScanServices() {
		Mux m = scanMux();
		if (m != null) {
			for (Service d : m.services) {
				Service s = d.copy();
				s.handle = nextHandle++;
				list.add(s);
				post(Macro.FEM_EVENT_SEARCH_SERVICE, s.handle);
			}
		}
		scanNext();
	}

	// ---- live TV ----

	public static int PHGetMachineState() {
		return state;
	}

	public static int PHGetPlayMode() {
		return playMode;
	}

	public static void PHPlayLive(int svc) {
		final Service s = find(svc);
		if (s == null || !connected() || state == Macro.PB_STATE_SEARCHING) {
			return;
		}
		if (state != Macro.PB_STATE_IDLE) {
			stopPlay();
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_CHANNEL_SWITCH);
		}
		playing = s;
		playMode = Macro.PLAYMODE_LIVE;
		tuned = s.freq;
		state = Macro.PB_STATE_TUNING;
		audioTrack = 0;
		subtitleTrack = -1;
		post(Macro.UIEVENT_STATE_TUNING, svc);
		later(PLAY, TUNE_MS, new Runnable() {
			@Override
			public void run() {
				boolean lock = snr(tuned) >= SNR_LOCK_MIN && broadcast(s) != null;
				post(lock ? Macro.FEM_EVENT_LOCKED : Macro.FEM_EVENT_UNLOCKED, tuned);
			}
		});
	}

	public static void PHStop() {
		if (playing == null && playFile == null) {
			return;
		}
		stopPlay();
		post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_PLAYBACK_STOP);
	}

	static void stopPlay() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(PLAY);
			handler.removeCallbacksAndMessages(FILE_END);
		}
		if (state != Macro.PB_STATE_SEARCHING) {
			state = Macro.PB_STATE_IDLE;
			tuned = 0;
		}
		playing = null;
		playFile = null;
		badSignal = false;
	}

	/** The service as the multiplex it is tuned to carries it now, with its EPG. */
	static Service broadcast(Service s) {
		Mux m = description().mux(s.freq);
		if (m != null) {
			for (Service d : m.services) {
				if (d.sameTriplet(s)) {
					return d;
				}
			}
		}
		return null;
	}

	static void onLocked() {
		if (badSignal) {
			badSignal = false;
			post(Macro.UIEVENT_SIGNAL_RESTORE, 0);
		}
		handler.removeCallbacksAndMessages(PLAY);
		state = Macro.PB_STATE_BUFFERING;
		post(Macro.UIEVENT_STATE_BUFFERING, playing.handle);
		if (playing.scrambled) {
			post(Macro.UIEVENT_SVCUPDATED, 1);
		}
		sendTime();
		MTEngine.HandleFEMDataCallBack(Macro.FEMDT_LOCALTIME, 0,
				new int[] { description().clockOffset });
		sendPresentFollowing();
		Mux m = desc.mux(tuned);
		for (Service d : m == null ? new ArrayList<Service>() : m.services) {
			if (d.events.size() > 0) {
				MTEngine.HandleFEMDataCallBack(Macro.FEMDT_EPG, 0, epg(d, d.events));
			}
		}
		later(PLAY, BUFFER_MS, new Runnable() {
			@Override
			public void run() {
				state = Macro.PB_STATE_PLAYING;
				post(Macro.UIEVENT_STATE_PLAYING, playing.handle);
				int params = PEGetVideoParams();
				if (params != 0) {
					post(Macro.UIEVENT_PE_CLIPINFO, params);
					nextFrame();
				}
			}
		});
		later(PLAY, TDT_MS, new Runnable() {
			@Override
			public void run() {
				sendTime();
				later(PLAY, TDT_MS, this);
			}
		});
	}

	static void nextFrame() {
		MTEngine.HandlePEDataCallBack(Macro.PE_DATA_VIDEOOUTPUT, ++frames, null);
		later(PLAY, FRAME_MS, new Runnable() {
			@Override
			public void run() {
				nextFrame();
			}
		});
	}

	/** Data 31: this machine's clock as UTC fields. */
	static void sendTime() {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(now());
		MTEngine.HandleFEMDataCallBack(Macro.FEMDT_UTCTIME, 0, new byte[] {
				(byte) (c.get(Calendar.YEAR) - 1900), (byte) c.get(Calendar.MONTH),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });
	}

	/** Data 28 param 1: the present and following events; sent again when the present one ends. */
	static void sendPresentFollowing() {
		Service d = broadcast(playing);
		if (d == null) {
			return;
		}
		long t = now();
		ArrayList<Event> pf = new ArrayList<Event>();
		for (Event e : d.events) {
			if (e.start + e.duration * 1000L > t && pf.size() < 2) {
				pf.add(e);
			}
		}
		if (pf.isEmpty()) {
			return;
		}
		MTEngine.HandleFEMDataCallBack(Macro.FEMDT_EPG, 1, epg(d, pf));
		Event first = pf.get(0);
		long change = first.start > t ? first.start : first.start + first.duration * 1000L;
		later(PLAY, change - t, new Runnable() {
			@Override
			public void run() {
				sendPresentFollowing();
			}
		});
	}

	/** Data 28: {service, version, network, ts}, then per event a 16-byte record, name, text. */
	static Object[] epg(Service d, ArrayList<Event> events) {
		Object[] o = new Object[1 + 3 * events.size()];
		o[0] = new int[] { d.sid, 1, d.net, d.ts };
		byte[] lang = (d.audio.length > 0 ? d.audio[0] : "ita").getBytes();
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		for (int i = 0; i < events.size(); i++) {
			Event e = events.get(i);
			c.setTimeInMillis(e.start);
			byte[] r = new byte[16];
			r[0] = (byte) (e.id >> 8);
			r[1] = (byte) e.id;
			r[3] = (byte) (d.scrambled ? 1 : 0);
			System.arraycopy(lang, 0, r, 4, Math.min(3, lang.length));
			r[7] = (byte) (c.get(Calendar.YEAR) - 1900);
			r[8] = (byte) c.get(Calendar.MONTH);
			r[9] = (byte) c.get(Calendar.DAY_OF_MONTH);
			r[10] = (byte) c.get(Calendar.HOUR_OF_DAY);
			r[11] = (byte) c.get(Calendar.MINUTE);
			r[12] = (byte) c.get(Calendar.SECOND);
			r[13] = (byte) (e.duration / 3600);
			r[14] = (byte) (e.duration / 60 % 60);
			r[15] = (byte) (e.duration % 60);
			o[1 + 3 * i] = r;
			o[2 + 3 * i] = e.name.clone();
			o[3 + 3 * i] = e.text.clone();
		}
		return o;
	}

	public static void PHSetDecodeLevel(int level) {
		decodeLevel = level;
	}

	// ---- player: tracks and video ----

	public static int PEGetNumAudioTrack() {
		return playing == null ? 0 : playing.audio.length;
	}

	public static int PEGetAudioLang(int n, byte[] lang) {
		return language(playing == null ? null : playing.audio, n, lang);
	}

	public static int PESetAudioTrack(int n) {
		if (playing == null || n < 0 || n >= playing.audio.length) {
			return Macro.ER_BADPARAMETER;
		}
		audioTrack = n;
		return Macro.ER_OK;
	}

	public static int PEGetNumSubtitleTrack() {
		return playing == null ? 0 : playing.subs.length;
	}

	public static int PEGetSubtitleLang(int n, byte[] lang) {
		return language(playing == null ? null : playing.subs, n, lang);
	}

	public static int PESetSubtitleTrack(int n) {
		if (playing == null || n < -1 || n >= playing.subs.length) {
			return Macro.ER_BADPARAMETER;
		}
		subtitleTrack = n;
		return Macro.ER_OK;
	}

	static int language(String[] langs, int n, byte[] out) {
		if (langs == null || n < 0 || n >= langs.length || out == null) {
			return Macro.ER_BADPARAMETER;
		}
		Arrays.fill(out, (byte) 0);
		byte[] b = langs[n].getBytes();
		System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
		return Macro.ER_OK;
	}

	/** Width in the high 16 bits, height in the low 16 bits; 0 without a picture (or scrambled). */
	public static int PEGetVideoParams() {
		if (playing == null || state != Macro.PB_STATE_PLAYING || playing.height <= 0
				|| playing.scrambled) {
			return 0;
		}
		int h = playing.height;
		int w = h >= 720 ? h * 16 / 9 : 720;
		return (w << 16) | h;
	}

	public static void VROGLonSurfaceCreated() {
	}

	public static void VROGLonSurfaceChanged(int w, int h) {
	}

	public static void VROGLonDrawFrame() {
	}

	// ---- record items: the box's clock runs them ----

	/** Data 41 of an item as RecordItem.addRecItem leaves it. */
	static Object[] itemData(RecordItem r) {
		int[] pids = r.getPidList() == null ? new int[0] : r.getPidList().clone();
		return new Object[] { r.getDispName() == null ? "" : r.getDispName(),
				r.getChannelName() == null ? "" : r.getChannelName(), pids,
				new int[] { r.getStartYear(), r.getStartMonth(), r.getStartDay(), r.getStartHour(),
						r.getStartMin(), r.getStartSec(), r.getEndYear(), r.getEndMonth(),
						r.getEndDay(), r.getEndHour(), r.getEndMin(), r.getEndSec() },
				new int[] { r.getRecitemId(), r.getFreqHz(), r.bw, r.getProgId(), r.getEventId(),
						r.getNpid(), 0, r.networkId, r.tsId } };
	}

	static int itemId(Object[] it) {
		return ((int[]) it[4])[0];
	}

	/** An item's start (at 0) or end (at 6): UTC fields, the month counted from 1. */
	static long itemTime(Object[] it, int at) {
		int[] t = (int[]) it[3];
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(t[at], t[at + 1] - 1, t[at + 2], t[at + 3], t[at + 4], t[at + 5]);
		return c.getTimeInMillis();
	}

	static Object[] findItem(int id) {
		for (Object[] it : recItems) {
			if (itemId(it) == id) {
				return it;
			}
		}
		return null;
	}

	static void postConnected(int event, int param) {
		if (connected()) {
			post(event, param);
		}
	}

	public static void FEMAddRecItem(RecordItem r) {
		recItems.add(itemData(r));
		saveStorage();
		runItems();
	}

	public static void FEMModifyRecItem(RecordItem r) {
		Object[] it = findItem(r.getRecitemId());
		if (it != null) {
			// in place: the item may be the one recording or waiting
			System.arraycopy(itemData(r), 0, it, 0, it.length);
			saveStorage();
			runItems();
		}
	}

	public static void FEMRemoveRecItem(int id) {
		Object[] it = findItem(id);
		if (it == null) {
			return;
		}
		if (it == recording) {
			finishRecording();
		} else {
			if (it == confirming) {
				confirming = null;
			}
			recItems.remove(it);
			saveStorage();
		}
		runItems();
	}

	/** The answer to 332 param 3: non-zero records the item, 0 drops it. */
	public static void FEMRecConfirm(int record) {
		Object[] it = confirming;
		if (it == null) {
			return;
		}
		confirming = null;
		if (record != 0) {
			startRecording(it);
		} else {
			recItems.remove(it);
			saveStorage();
		}
		runItems();
	}

	/**
	 * Ends what is due, starts the item whose time has come, and schedules the next run at the
	 * next start or end.
	 */
	static void runItems() {
		handler.removeCallbacksAndMessages(REC);
		description();
		long t = now();
		if (recording != null && itemTime(recording, 6) <= t) {
			finishRecording();
		}
		for (Object[] it : new ArrayList<Object[]>(recItems)) {
			if (it != recording && itemTime(it, 6) <= t) {
				if (it == confirming) {
					confirming = null;
				}
				recItems.remove(it);
				saveStorage();
			}
		}
		if (recording == null && confirming == null) {
			for (Object[] it : recItems) {
				if (itemTime(it, 0) <= t) {
					beginItem(it);
					break;
				}
			}
		}
		long next = Long.MAX_VALUE;
		for (Object[] it : recItems) {
			long s = itemTime(it, 0);
			next = Math.min(next, s > t ? s : itemTime(it, 6));
		}
		if (next != Long.MAX_VALUE) {
			later(REC, next - t, new Runnable() {
				@Override
				public void run() {
					runItems();
				}
			});
		}
	}

	/** Without storage the item is dropped; live TV on another frequency asks first. */
	static void beginItem(Object[] it) {
		if (!storage) {
			recItems.remove(it);
			saveStorage();
		} else if (playMode == Macro.PLAYMODE_LIVE && playing != null
				&& playing.freq != ((int[]) it[4])[1]) {
			confirming = it;
			post(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_CONFLICT);
		} else {
			startRecording(it);
		}
	}

	static void startRecording(Object[] it) {
		if (playMode == Macro.PLAYMODE_LIVE && playing != null
				&& playing.freq != ((int[]) it[4])[1]) {
			// one tuner: live TV on another frequency gives way
			stopPlay();
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_PLAYBACK_STOP);
		}
		recording = it;
		recStart = now();
		postConnected(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_START);
	}

	/** Ends the recording: the item is dropped and its file added. */
	static void finishRecording() {
		Object[] it = recording;
		recording = null;
		recItems.remove(it);
		int len = (int) ((now() - recStart) / 1000);
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(recStart);
		int[] date = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
		int[] parm = (int[]) it[4];
		String file = String.format("/mnt/usb/rec/%04d%02d%02d_%02d%02d%02d_%d.ts", date[0],
				date[1], date[2], date[3], date[4], date[5], parm[3]);
		Object[] f = { file, it[1], it[0], date,
				new int[] { len * REC_KB_S, (int) (recStart / 1000 % 86400), len, parm[3] } };
		recorded.add(f);
		files.add(f);
		saveStorage();
		postConnected(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_FINISH);
		postConnected(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_FILEUPDATE);
	}

	/** Free MB: the description's, less what was recorded since, plus what was removed. */
	static int freeMB() {
		long kb = description().freeMB * 1024L;
		for (Object[] f : recorded) {
			kb -= ((int[]) f[4])[0];
		}
		for (RecFile f : desc.files) {
			kb += removed.contains(f.path) ? f.parm[0] : 0;
		}
		if (recording != null) {
			kb -= (now() - recStart) / 1000 * REC_KB_S;
		}
		return (int) Math.max(0, Math.min(totalMB * 1024L, kb) / 1024);
	}

	public static void FEMRemoveRemoteFile(String file) {
		for (Object[] f : files) {
			if (f[0].equals(file)) {
				files.remove(f);
				if (!recorded.remove(f)) {
					removed.add(file);
				}
				saveStorage();
				return;
			}
		}
	}

	static Object[] fileData(RecFile f) {
		return new Object[] { f.path, f.channel, f.label, f.date.clone(), f.parm.clone() };
	}

	/** Record items, recorded files and removed files live in storage.dat under PHInit's path. */
	static void loadStorage() {
		recItems.clear();
		recorded.clear();
		removed.clear();
		files.clear();
		for (String[] l : Description.lines(new File(path, "storage.dat"))) {
			if (l[0].equals("item")) {
				recItems.add(new Object[] { l[1], l[2], Description.nums(l[3]),
						Description.nums(l[4]), Description.nums(l[5]) });
			} else if (l[0].equals("file")) {
				recorded.add(fileData(Description.recFile(l)));
			} else if (l[0].equals("removed")) {
				removed.add(l[1]);
			}
		}
	}

	static void saveStorage() {
		StringBuilder b = new StringBuilder("# Storage of the phware stand-in: item label|channel"
				+ "|pids|12 time fields|9 parameters (data 41); file and removed as in box.txt\n");
		for (Object[] it : recItems) {
			b.append("item ").append(it[0]).append('|').append(it[1]).append('|')
					.append(Description.join((int[]) it[2])).append('|')
					.append(Description.join((int[]) it[3])).append('|')
					.append(Description.join((int[]) it[4])).append('\n');
		}
		for (Object[] f : recorded) {
			int[] d = (int[]) f[3];
			int[] p = (int[]) f[4];
			b.append(String.format("file %s|%s|%s|%04d-%02d-%02d %02d:%02d:%02d|%d|%d|%d|%d\n", f[0],
					f[1], f[2], d[0], d[1], d[2], d[3], d[4], d[5], p[0], p[1], p[2], p[3]));
		}
		for (String r : removed) {
			b.append("removed ").append(r).append('\n');
		}
		Description.write(new File(path, "storage.dat"), b.toString());
	}

	// ---- playback of a URL: the recording in progress, a recorded file ----

	static String urlParam(String url, String name) {
		for (String kv : url.substring(url.indexOf("://") + 3).split("&")) {
			if (kv.startsWith(name + "=")) {
				return kv.substring(name.length() + 1);
			}
		}
		return "";
	}

	static int urlNum(String url, String name) {
		try {
			return Integer.parseInt(urlParam(url, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * att://programid=N watches the recording in progress (play mode 2);
	 * rmf://filename=P&programid=N&firstpcr=T&setpos=S plays a recorded file from second S (mode
	 * 3). Anything else, or what the box doesn't have, is UI 309.
	 */
	public static void PHPlayUrl(int type, String url) {
		if (!connected() || state == Macro.PB_STATE_SEARCHING || url == null) {
			return;
		}
		if (playing != null || playFile != null) {
			stopPlay();
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_CHANNEL_SWITCH);
		}
		if (url.startsWith("att://")) {
			Service s = null;
			if (recording != null && ((int[]) recording[4])[3] == urlNum(url, "programid")) {
				for (Service l : list) {
					s = l.freq == ((int[]) recording[4])[1] && l.sid == ((int[]) recording[4])[3] ? l : s;
				}
			}
			if (s == null) {
				post(Macro.UIEVENT_ERROR, Macro.ER_INVALIDSERVICE);
				return;
			}
			playing = s;
			tuned = s.freq;
			playMode = Macro.PLAYMODE_ATTACH;
		} else if (url.startsWith("rmf://")) {
			String name = urlParam(url, "filename");
			Object[] file = null;
			for (Object[] f : storage ? files : new ArrayList<Object[]>()) {
				file = f[0].equals(name) ? f : file;
			}
			if (file == null) {
				post(Macro.UIEVENT_ERROR, Macro.ER_OPENFILE_FAIL);
				return;
			}
			playFile = file;
			filePos = Math.max(0, Math.min(fileLength(), urlNum(url, "setpos")));
			playMode = Macro.PLAYMODE_REMOTEFILE;
			// the service recorded, as the broadcast describes it (tracks, picture)
			for (Mux m : description().muxes) {
				for (Service d : m.services) {
					playing = playing == null && d.sid == ((int[]) file[4])[3] ? d : playing;
				}
			}
		} else {
			post(Macro.UIEVENT_ERROR, Macro.ER_UNSUPPORTED_FILEFORMAT);
			return;
		}
		state = Macro.PB_STATE_BUFFERING;
		audioTrack = 0;
		subtitleTrack = -1;
		post(Macro.UIEVENT_STATE_BUFFERING, 0);
		later(PLAY, BUFFER_MS, new Runnable() {
			@Override
			public void run() {
				state = Macro.PB_STATE_PLAYING;
				fileClock = now();
				post(Macro.UIEVENT_STATE_PLAYING, 0);
				int params = PEGetVideoParams();
				if (params != 0) {
					post(Macro.UIEVENT_PE_CLIPINFO, params);
					nextFrame();
				}
				scheduleFileEnd();
			}
		});
	}

	static int fileLength() {
		return playFile == null ? 0 : ((int[]) playFile[4])[2];
	}

	/** At the end of the file: idle, UI 300 param 2. */
	static void scheduleFileEnd() {
		handler.removeCallbacksAndMessages(FILE_END);
		if (playFile == null || state != Macro.PB_STATE_PLAYING) {
			return;
		}
		later(FILE_END, (fileLength() - filePos) * 1000L - (now() - fileClock), new Runnable() {
			@Override
			public void run() {
				stopPlay();
				post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_END_OF_FILE);
			}
		});
	}

	/** Seconds from the start of the file; one a second of the box's clock while playing. */
	public static int PEGetFilePosition() {
		if (playFile == null) {
			return 0;
		}
		long run = state == Macro.PB_STATE_PLAYING ? (now() - fileClock) / 1000 : 0;
		return (int) Math.min(fileLength(), filePos + run);
	}

	public static void PESetFilePosition(int pos) {
		if (playFile == null) {
			return;
		}
		filePos = Math.max(0, Math.min(fileLength(), pos));
		fileClock = now();
		scheduleFileEnd();
	}

	public static int PEGetFileLength() {
		return fileLength();
	}

	public static void PHPause() {
		if (playFile == null || state != Macro.PB_STATE_PLAYING) {
			return;
		}
		filePos = PEGetFilePosition();
		state = Macro.PB_STATE_PAUSED;
		handler.removeCallbacksAndMessages(PLAY);
		handler.removeCallbacksAndMessages(FILE_END);
	}

	public static void PHResume() {
		if (playFile == null || state != Macro.PB_STATE_PAUSED) {
			return;
		}
		state = Macro.PB_STATE_PLAYING;
		fileClock = now();
		if (PEGetVideoParams() != 0) {
			nextFrame();
		}
		scheduleFileEnd();
	}

	// ---- the box's Wi-Fi ----

	/** {byte[]{mask, channel, security, apply}, ssid, password}: the description's until set. */
	public static Object[] FEMGetAPConfig() {
		if (!connected()) {
			return null;
		}
		if (apConfig == null) {
			apConfig = new Object[] { new byte[] { (byte) desc.apMask, (byte) desc.apChannel,
					(byte) desc.apSecurity, 0 }, desc.apSsid, desc.apPassword };
		}
		return new Object[] { ((byte[]) apConfig[0]).clone(), apConfig[1], apConfig[2] };
	}

	public static int FEMSetAPConfig(byte mask, byte channel, byte security, String ssid,
			String psw, boolean hideSsid) {
		if (!connected()) {
			return Macro.ER_DEVICE_ERROR;
		}
		FEMGetAPConfig();
		apConfig = new Object[] { new byte[] { mask, channel, security, 0 },
				ssid == null ? apConfig[1] : ssid, psw == null ? "" : psw };
		return Macro.ER_OK;
	}

	public static int FEMSetSsidPsw(String ssid, String psw, boolean force) {
		if (!connected()) {
			return Macro.ER_DEVICE_ERROR;
		}
		wlanSsid = ssid;
		wlanPassword = psw;
		return Macro.ER_OK;
	}

	/** [0] tuner count (4 at most), then per tuner the SNR of the frequency in use. */
	public static void FEMGetAllSNR(byte[] out) {
		int[] t = description().tuners;
		int n = Math.min(t.length, out.length - 1);
		out[0] = (byte) n;
		for (int i = 0; i < n; i++) {
			out[1 + i] = (byte) (tuned == 0 ? 0 : Math.max(0, snr(tuned) + t[i]));
		}
	}

	// ---- background mode ----

	/** Firmware with "AM" at chars 7-8 and 12 V. */
	static boolean bgAllowed() {
		String fw = connected() ? desc.firmware : null;
		return fw != null && fw.length() >= 9 && fw.substring(7, 9).equalsIgnoreCase("AM")
				&& desc.voltage == BG_ON_VOLTAGE;
	}

	public static int FEMEnableBGMode(int enable) {
		if (!bgAllowed()) {
			return Macro.ER_UNSUPPORTED_OPERATION;
		}
		if (enable == 0) {
			stopBG();
		} else {
			bgMode = true;
			scheduleCheck();
		}
		return Macro.ER_OK;
	}

	static void stopBG() {
		bgMode = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(BG_SCAN);
			handler.removeCallbacksAndMessages(BG_CHECK);
		}
		endBGScan();
	}

	/** Ends a background scan under way (335 param 2). */
	static void endBGScan() {
		if (bgScanning) {
			handler.removeCallbacksAndMessages(BG_SCANNING);
			bgScanning = false;
			post(Macro.UIEVENT_REPORT_BGMODE, Macro.BG_SCAN_END);
		}
	}

	/**
	 * Interval in seconds: positive, a scan now and then every interval; negative, every -interval
	 * from then on; 0, none.
	 */
	public static int FEMConfigBGScan(int[] freqs, int[] bws, int interval) {
		if (!bgMode) {
			return Macro.ER_UNSUPPORTED_OPERATION;
		}
		handler.removeCallbacksAndMessages(BG_SCAN);
		endBGScan();
		bgScanFreqs = freqs == null ? new int[0] : freqs.clone();
		bgScanBws = bws == null ? new int[bgScanFreqs.length] : bws.clone();
		bgScanInterval = interval;
		if (interval != 0) {
			later(BG_SCAN, interval > 0 ? DATA_MS : -interval * 1000L, new Runnable() {
				@Override
				public void run() {
					later(BG_SCAN, Math.abs(bgScanInterval) * 1000L, this);
					bgScan();
				}
			});
		}
		return Macro.ER_OK;
	}

	/**
	 * 335 param 1, the frequencies in turn, 335 param 3 when the services found differ from the
	 * list (which they then replace), 335 param 2. While a channel scan has the tuner: 335 param
	 * 403 (the app tries again later).
	 */
	static void bgScan() {
		if (state == Macro.PB_STATE_SEARCHING) {
			post(Macro.UIEVENT_REPORT_BGMODE, Macro.UIEVENT_SEARCHCALLBACK);
			return;
		}
		if (bgScanning) {
			return;
		}
		bgScanning = true;
		post(Macro.UIEVENT_REPORT_BGMODE, Macro.BG_SCAN_START);
		later(BG_SCANNING, bgScanFreqs.length * SCAN_TUNE_MS, new Runnable() {
			@Override
			public void run() {
				bgScanning = false;
				if (bgServicesFound()) {
					post(Macro.UIEVENT_REPORT_BGMODE, Macro.BG_SVC_UPDATE);
				}
				post(Macro.UIEVENT_REPORT_BGMODE, Macro.BG_SCAN_END);
			}
		});
	}

	/** The services on the scanned frequencies; true when they replaced a different list. */
	static boolean bgServicesFound() {
		ArrayList<Service> found = new ArrayList<Service>();
		boolean same = true;
		for (int i = 0; i < bgScanFreqs.length; i++) {
			Mux m = description().mux(bgScanFreqs[i]);
			if (m == null || m.snr < SNR_LOCK_MIN || (bgScanBws[i] != 0 && bgScanBws[i] != m.bw)) {
				continue;
			}
			for (Service d : m.services) {
				Service s = null;
				for (Service l : list) {
					s = l.freq == d.freq && l.sameTriplet(d) ? l : s;
				}
				if (s == null) {
					same = false;
					s = d.copy();
					s.handle = nextHandle++;
				}
				found.add(s);
			}
		}
		if (same && found.size() == list.size()) {
			return false;
		}
		list = found;
		sortList();
		saveList();
		return true;
	}

	/** The frequencies whose SNR the box checks every gap seconds (335 param 0). */
	public static int FEMConfigBGCheckSignal(int[] freqs, int[] bws, int gap) {
		checkFreqs = freqs == null ? null : freqs.clone();
		if (gap > 0) {
			checkSignalGap = gap;
		}
		scheduleCheck();
		return Macro.ER_OK;
	}

	static void scheduleCheck() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacksAndMessages(BG_CHECK);
		if (bgMode && checkFreqs != null && checkFreqs.length > 0 && checkSignalGap > 0) {
			later(BG_CHECK, checkSignalGap * 1000L, new Runnable() {
				@Override
				public void run() {
					post(Macro.UIEVENT_REPORT_BGMODE, Macro.BG_SNR_UPDATE);
					scheduleCheck();
				}
			});
		}
	}

	public static int FEMGetBGSignalSNR(int freq) {
		return snr(freq);
	}

	public static int FEMConfigBGServiceReservation(int[] svcs, int count) {
		reserved = svcs == null ? new int[0] : Arrays.copyOf(svcs, count);
		return Macro.ER_OK;
	}
}
