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
	static boolean recording;
	static int recordingId;
	static boolean storage;
	static int freeMB;
	static int totalMB;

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
			files.add(new Object[] { f.path, f.channel, f.label, f.date.clone(), f.parm.clone() });
		}
		storage = desc.storage;
		freeMB = desc.freeMB;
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
		recItems.clear();
		recording = false;
		recordingId = 0;
		String[] r = new String[1];
		list = Description.readList(new File(p, "chlist.dat"), r);
		for (Service s : list) {
			s.handle = nextHandle++;
		}
		region = r[0];
		return Macro.ER_OK;
	}

	public static void PHCleanup() {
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
		info[0] = recording ? 1 : 2;
		info[1] = storage ? 4 : 0;
		info[2] = recordingId;
		info[3] = freeMB;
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
		if (playing != null) {
			stopPlay();
			post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_PLAYBACK_STOP);
		}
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
		if (playing == null) {
			return;
		}
		stopPlay();
		post(Macro.UIEVENT_STATE_IDLE, Macro.IDLE_PLAYBACK_STOP);
	}

	static void stopPlay() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(PLAY);
		}
		if (state != Macro.PB_STATE_SEARCHING) {
			state = Macro.PB_STATE_IDLE;
			tuned = 0;
		}
		playing = null;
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
}
