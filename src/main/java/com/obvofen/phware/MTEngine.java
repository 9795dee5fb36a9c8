/*
 * Connects the Android app to the native "phware" library, which tunes the TV device, scans, plays
 * and records, and holds the app-side state that goes with it. Native code calls the static
 * callbacks HandlePBCallBack, HandleFEMDataCallBack and HandlePEDataCallBack. These turn each
 * event into a Handler message and rebroadcast it through MyAPP.Post, so the listeners and most
 * state changes run on the thread that built the engine. The engine keeps the scanned channels
 * (mChInfos), a deduplicated display list, recording items and remote files. Static indices tie
 * the playing, displayed and recording entries across those lists, with -1 meaning none. EPG
 * events wait in a synchronized queue that a Timer saves into SQLite in batches. initialize must
 * run before other calls, and unInitialize nulls the lists, so the instance cannot be used after
 * it.
 */
package com.obvofen.phware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.obvofen.epg.EpgEvent;
import com.obvofen.epg.EpgUtil;
import com.obvofen.record.RecItemComparator;
import com.obvofen.record.RecUtil;
import com.obvofen.record.RecordItem;
import com.obvofen.record.RemoteFile;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.rootview1.PullParseService;
import com.obvofen.rootview1.R;
import com.obvofen.rootview1.logo;
import com.obvofen.search.Search;
import com.obvofen.util.Convert;
import com.obvofen.wifimanager.WifiManagement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MTEngine {
	private static MTEngine engine = null;
	private static final int IS_HOME_VOLTAGE = 5;
	/**
	 * supportBGMode returns true only when deviceVoltage, read by updateDeviceVoltage, equals this
	 * value.
	 */
	private static final int IS_AUTO_VOLTAGE = 12;
	/**
	 * Index into mChInfos of the live channel being played; displaying_svc_index is the same
	 * channel's index in displayedChannelList. Both are static, so every reference to the engine
	 * sees the same values.
	 */
	private static int displaying_svc_index = -1;
	private static int playing_svc_index = -1;
	/**
	 * Index into recItemList of the item being recorded, or -1. While it is 0 or more, bgSNRUpdate
	 * never switches frequency and bgSvcUpdate resumes the attach URL instead of live play.
	 */
	private static int recording_recitem_index = -1;
	private static final int BG_SNR_MIN = 8;
	private static final int BG_SNR_THRESHOLD = 10;
	/**
	 * Interval passed to FEMConfigBGCheckSignalGap while the signal is good; the shorter gap below
	 * replaces it after a bad-signal event until the signal is restored.
	 */
	private static final int BG_CHECK_SIGNAL_STAND_GAP = 300;
	private static final int BG_CHECK_SIGNAL_SHORT_GAP = 120;
	/**
	 * Reset to 0 whenever a tuning or buffering event arrives.
	 */
	private int indexOffset = 0;
	private boolean isConnect = false;
	private boolean isBadSignal = false;
	private boolean bgScanning;
	private int subSelected = 0;
	private int audSelected = 0;
	private Context context;
	/**
	 * Seconds east of GMT. It starts as the default zone's raw offset in initialize, is replaced
	 * by FEMDT_LOCALTIME data, and shifts record-item times and builds getTimeZone.
	 */
	private int local_offset_sec;
	/**
	 * Stream UTC time minus the device clock, in milliseconds, taken from the latest FEMDT_UTCTIME
	 * data that differed.
	 */
	private long utctime_diff;
	/**
	 * Once set it is never cleared here, so the UTC-time broadcast goes out only for the first
	 * change of utctime_diff.
	 */
	private boolean updateEpgForUtc = false;
	/**
	 * Buffer that FEMGetRecordInfo fills; onDeviceInfoTimer reads slots 3 and 4 as available and
	 * total space.
	 */
	private int[] recordInfo = new int[5];
	public static int level = -1;
	private boolean hasUTCTime = false;
	private Timer epgSaveTimer = null;
	/**
	 * Keeps startHandleEpgTimer from creating a second Timer while one is scheduled.
	 */
	private boolean isEpgSaveTimerExecuting = false;
	private boolean enableHandleEpg = true;
	public ArrayList<EpgEvent> epgInfoArray = new ArrayList<EpgEvent>();
	public ArrayList<RecordItem> recItemList = new ArrayList<RecordItem>();
	public ArrayList<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
	public ArrayList<ChannelInfo> mChInfos = new ArrayList<ChannelInfo>();
	/**
	 * Rebuilt by configBGCheckSignal: the displayed playing channel first, then every other entry
	 * with the same network, stream and service ids on a different frequency. bgSNRUpdate reads it
	 * when choosing a replacement frequency.
	 */
	private ArrayList<ChannelInfo> bgCheckChannelList = new ArrayList<ChannelInfo>();
	public ArrayList<ChannelInfo> serviceSearchResult = new ArrayList<ChannelInfo>();
	/**
	 * Holds each channel once by isSameChannel, in the order addService saw it, while mChInfos
	 * keeps every frequency copy.
	 */
	public ArrayList<ChannelInfo> displayedChannelList = new ArrayList<ChannelInfo>();
	public ArrayList<Activity> activityList = new ArrayList<Activity>();
	public ArrayList<type_devices> devicelist = new ArrayList<type_devices>();
	/**
	 * HandleFEMDataCallBack adds to this queue on the caller's thread, and the EPG Timer drains it
	 * on its own thread, so access goes through the synchronized wrapper.
	 */
	private List<EpgEvent> unhandledEpgList = Collections.synchronizedList(new ArrayList<EpgEvent>());
	private SQLiteDatabase db;
	private DataBaseHelper dbHelper;
	public static boolean isdebugopen = false;
	public static int deviceVoltage = 0;
	public boolean openam;
	private List<logo> logos;
	private SystemEventReceiver sysReceiver;
	/**
	 * Copies what, arg1 and arg2 into a Bundle and posts it as BROADCAST_DATACB, so the broadcast
	 * is sent from this handler's thread.
	 */
	private Handler dataCallBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = new Bundle();
			b.putInt("event_id", msg.what);
			b.putInt("data_type", msg.arg1);
			b.putInt(BUNDLE_BROADCAST_DATA_PARAM, msg.arg2);
			MyAPP.Post(AppMacro.BROADCAST_DATACB, b);
		}
	};
	/**
	 * Playback-engine and front-end event ids go back into the native PHHandleCommandEvents. Every
	 * other id goes to HandleUIEvent, which updates the engine state and then broadcasts the
	 * event.
	 */
	private Handler pbCallBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Macro.isFEMEvent(msg.what) || Macro.isPEEvent(msg.what)) {
				PHHandleCommandEvents(msg.what, msg.arg1);
			} else {
				MTEngine.sharedObject().HandleUIEvent(msg.what, msg.arg1);
			}
		}
	};
	public static final String BUNDLE_BROADCAST_DATA_PARAM = "param";
	public static String PACKAGENAME = null;
	public static String PACKAGEPATHS = null;
	public static String SERVICEPATHS = null;
	public static String paraArray[] = { "all_all_bidir", "all_all_noref",
			"all_all_noref_deinterlace", "all_all_def",
			"all_all_def_deinterlace", "def_all_def", "def_all_def_deinterlace",
			"def_def_noref", "def_def_noref_deinterlace", "def_def_def",
			"def_def_def_deinterlace" };
	/**
	 * Drives the device-info poll: each handled message calls onDeviceInfoTimer, which schedules
	 * the next one, so removing the pending message stops the loop.
	 */
	Handler deviceInfoHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppMacro.MT_TIMER_DEVICE_INFO:
				onDeviceInfoTimer();
				break;
			}
		}
	};
	// Restarts the background mode once a delayed search-done message arrives
	private Handler handlerOnSearchDone = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isBGScanning()) {
				closeBGMode();
				openBGMode();
			}
		}
	};

	static {
		// Runs when the class is first used, so the native library is loaded before any native
		// method below can be called.
		System.loadLibrary("phware");
	}

	public native static int PHInit(int sdk_version, String path_str);

	public native static int PHConnectDevice(int param1, Object param2);

	private native static int PHDisconnectDevice();

	public native static int PHGetMachineState();

	public native static void PHStop();

	public native static void PHPause();

	public native static void PHResume();

	public native static void PHStartSearch(int freqList[], int bwList[]);

	public native static void PHStopSearch();

	public native static void PHCleanup();

	public native static void PHHandleCommandEvents(int EventID, int param);

	public native static int PHGetPlayMode();

	public native static void PHPlayLive(int svc);

	public native static void PHPlayUrl(int ePlayMode, String url_str);

	public native static void PHSetDecodeLevel(int level);

	public native static int FEMDiscoverDevice(String ssid);

	public native static int FEMSetSsidPsw(String ssid, String psw,
			boolean isForcSet);

	public native static int FEMSetAPConfig(byte ap_mode, byte ap_channel,
			byte ap_security, String ssid, String psw, boolean hideSSID);

	public native static int FEMSaveServicesToFile(String path);

	public native static int FEMGetRecordInfo(int[] recordInfo);

	public native static void FEMAddRecItem(RecordItem aRecalItem);

	public native static String FEMGetDeviceInfo();

	public native static byte FEMGetBatteryInfo();

	public native static int FEMGetSignalStatus();

	public native static int FEMGetServiceCount();

	public native static int FEMGetServiceMediaType(int index);

	public native static void FEMSetServiceMediaType(int index, int mediaType);

	public native static int FEMGetServiceHDFlag(int index);

	public native static int FEMGetServiceInfo(int index);

	public native static int FEMGetServiceID(int index);

	public native static short[] FEMGetServiceNITDetails(int index);

	public native static int FEMGetServiceFrequency(int index);

	public native static int FEMGetBGSignalSNR(int frequency);

	public native static int FEMConfigBGCheckSignal(int freqList[], int bwList[], int interval);

	public native static int FEMConfigBGServiceReservation(int svcs[], int serviceCount);

	public native static int FEMEnableBGMode(int enable);

	public native static int FEMGetDeviceVoltage();

	public native static int FEMConfigBGScan(int[] freqlist, int[] bwlist,
			int MSec);

	public native static int FEMGetServiceBandwidth(int index);

	public native static void FEMGetAllSNR(byte[] snrlist);

	public native static byte FEMGetServiceSNR(int index);

	public native static byte[] FEMGetScanRegion();

	public native static void FEMSetScanRegion(byte[] x);

	public native static void FEMHandleLCNConflicts();

	public native static Object[] FEMGetAPConfig();

	public native static boolean FEMIsFreeService(int index);

	public native static boolean FEMIsScrambledService(int index);

	public native static short[] FEMGetServiceESPIDs(int index);

	public native static Label FEMGetServiceLabel(int index);

	public native static void FEMClearServiceList();

	public native static void FEMRemoveRecItem(int itemId);

	public native static void FEMModifyRecItem(RecordItem argItem);

	public native static void FEMRecConfirm(int itemId);

	public native static void FEMBrowseRecitems();

	public native static void FEMRemoveRemoteFile(String filePath);

	public native static void FEMBrowseRemotefile();

	public native static int FEMRemoteChListUpdateSvc(int svcId);

	public native static int FEMConfigBGCheckSignalGap(int MSec);

	public native static void VROGLonSurfaceCreated();

	public native static void VROGLonSurfaceChanged(int w, int h);

	public native static void VROGLonDrawFrame();

	public native static int PEGetNumAudioTrack();

	public native static int PESetAudioTrack(int ntrack);

	public native static int PEGetAudioLang(int ntrack, byte[] audioTrackLang);

	public native static int PEGetNumSubtitleTrack();

	public native static int PESetSubtitleTrack(int nstrack);

	public native static int PEGetFilePosition();

	public native static void PESetFilePosition(int iPos);

	public native static void PESetVideoWndsize(int left,int top);
	
	public native static int PEGetFileLength();

	public native static int PEGetVideoParams();

	public native static int PEGetSubtitleLang(int strack,
			byte[] subtitle_lang_infos);

	/**
	 * Sends the native playback data to listeners through the same handler as front-end data,
	 * tagged with BROADCAST_PEDATACB.
	 */
	public static void HandlePEDataCallBack(int data_type, int param,
			Object PEDataObject) {
		sharedObject().handleDataCallBackMsg(AppMacro.BROADCAST_PEDATACB, data_type, param, PEDataObject);
	}

	/**
	 * Moves the native event onto pbCallBackHandler's thread, so HandleUIEvent and the lists it
	 * touches are not changed on the native caller's thread.
	 */
	public static void HandlePBCallBack(int EventID, int param) {
		Message message = sharedObject().pbCallBackHandler.obtainMessage();
		message.what = EventID;
		message.arg1 = param;
		sharedObject().pbCallBackHandler.sendMessage(message);
	}

	/**
	 * For EPG data the array holds an int[] of ids at slot 0 and then events of three slots each
	 * from slot 1; for example, length 7 gives events at slots 1 and 4. Every event is queued for
	 * saving. For present/following data the events also refill the matching channel's PF list,
	 * and a PF broadcast follows. All data types then go to handleFemData.
	 */
	public static void HandleFEMDataCallBack(int data_type, int param,
			Object FEMDataObject) {
		if (data_type == Macro.FEMDT_EPG) {
			Object[] objectArrEPG = (Object[]) FEMDataObject;
			ArrayList<EpgEvent> pfList = null;
			if(param == AppMacro.EPG_PF) {
				int[] tmpArr = (int[])objectArrEPG[0];
				int service_id = tmpArr[0];
				int network_id = tmpArr[2];
				int ts_id = tmpArr[3];
				// The ids array holds the service id at 0, the network id at 2 and the transport
				// stream id at 3.
				pfList = sharedObject().prepareForHandlePF(service_id, network_id, ts_id);
			}
			for (int i = 1; i < objectArrEPG.length; i = i + 3) {
				EpgEvent epg = EpgUtil.getInstance().Object2DVBEpgEvent(objectArrEPG, i);
				sharedObject().unhandledEpgList.add(epg);
				if(param == AppMacro.EPG_PF && pfList != null) {
					pfList.add(epg);
				}
			}
			if (param == AppMacro.EPG_PF) {
				sharedObject().handleDataCallBackMsg(AppMacro.BROADCAST_FEMDATACB, Macro.FEMDT_EPG,
						AppMacro.EPG_PF,null);
			}
		}
		sharedObject().handleFemData(data_type, param, FEMDataObject);
	}

	/**
	 * Returns the PF list of the first channel whose three ids match, after clearing it, so the
	 * caller fills that live list in place; it returns null when no channel matches, and then
	 * events are only queued.
	 */
	private ArrayList<EpgEvent> prepareForHandlePF(int serviceId, int networkId,
			int tsId) {
		ArrayList<EpgEvent> pfList = null;
		for(int j = 0; j < mChInfos.size(); j++) {
			ChannelInfo channelInfo = mChInfos.get(j);
			if(channelInfo.getNetworkid() == networkId 
					&& channelInfo.getTsid() == tsId
					&& channelInfo.getServiceid() == serviceId) {
				channelInfo.getPFList().clear();
				pfList = channelInfo.getPFList();
				break;
			}
		}
		return pfList;
	}

	/**
	 * Always posts through the singleton's handler, so it can be reached from the static callbacks
	 * and the Timer thread alike.
	 */
	private void handleDataCallBackMsg(int eventId, int data_type, int param,
			Object object) {
		Message message = Message.obtain();
		message.what = eventId;
		message.arg1 = data_type;
		message.arg2 = param;
		message.obj = object;
		sharedObject().dataCallBackHandler.sendMessage(message);
	}

	/**
	 * Called inside the transaction that the EPG Timer opens, so a batch commits as one unit.
	 */
	private void handleEPG(final EpgEvent epg) {
		if (epg != null) {
			EpgUtil.getInstance().saveEpg(epg, db);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, which is why startHandleEpgTimer builds a new
	 * one each time.
	 */
	private void stopHandleEpgTimer() {
		if (isEpgSaveTimerExecuting) {
			isEpgSaveTimerExecuting = false;
			epgSaveTimer.cancel();
		}
	}

	public void enableHandleEpg(boolean enable) {
		enableHandleEpg = enable;
		if (!enable) {
			stopHandleEpgTimer();
		} else {
			startHandleEpgTimer();
		}
	}

	/**
	 * The first run comes after 1000 ms and then one every 5000 ms. The task cancels its Timer
	 * once the queue is empty, so the next FEMDT_EPG data starts a fresh one. It uses the db
	 * field, which only getDBInstance sets.
	 */
	private void startHandleEpgTimer() {
		if (!isEpgSaveTimerExecuting) {
			isEpgSaveTimerExecuting = true;
			epgSaveTimer = new Timer();
			epgSaveTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Saves at most 100 pending EPG events per run in one transaction
					if (unhandledEpgList != null && unhandledEpgList.size() > 0) {
						int unhandledEpgSize = unhandledEpgList.size();
						// The size is read before taking the lock, and Math.min clamps it in case
						// the queue shrank meanwhile, for example when a channel switch cleared
						// it. With 250 queued events, indices 249 to 150 are saved and removed and
						// 150 wait for the next run. Working from the end avoids shifting the
						// remaining entries.
						int j = unhandledEpgSize - 1;
						int handleCount = 0;
						db.beginTransaction();
						// The callbacks add and clear under the list's lock, so the batch holds it.
						synchronized (unhandledEpgList) {
							for (int i = Math.min(j, unhandledEpgList.size() - 1); i >= 0; i--) {
								handleEPG(unhandledEpgList.get(i));
								handleCount++;
								unhandledEpgList.remove(i);
								if (handleCount >= 100) {
									break;
								}
							}
						}
						db.setTransactionSuccessful();
						db.endTransaction();
						// EpgUtil raises this flag; the Timer clears it and sends a single
						// EPG_SCHEDULE broadcast for the batch.
						if (EpgUtil.isNotifyUpdate) {
							EpgUtil.isNotifyUpdate = false;
							sharedObject().handleDataCallBackMsg(
									AppMacro.BROADCAST_FEMDATACB, Macro.FEMDT_EPG, AppMacro.EPG_SCHEDULE, null);
						}
					} else {
						stopHandleEpgTimer();
					}
				}
			}, 1000, 5000);
		}
	}

	/**
	 * Runs on the thread that called HandleFEMDataCallBack and updates the remote-file list,
	 * recording items, clock offsets and device list from each data type.
	 */
	private void handleFemData(int data_type, int param, Object data) {
		switch (data_type) {
		// The array holds the path, channel name, display name, an int[6] time and an int[4] of
		// parameters. An entry is dropped when the channel name is null or empty, when parameter 2
		// is below 3, or when its path is already listed.
		case Macro.FEMDT_REMOTEFILE_ITEM:
			Object[] fileobj = (Object[]) data;
			String filepath = new String((String) fileobj[0]);
			String filechannel = (String) fileobj[1];
			if (filechannel == null || filechannel.equals(""))
				break;
			String filedisplay = new String((String) fileobj[2]);
			int[] filetime = (int[]) fileobj[3];
			int[] fileparm = (int[]) fileobj[4];
			if (fileparm[2] < 3)
				break;
			boolean _find = false;
			if (remoteFileList.size() > 0) {
				for (RemoteFile f : remoteFileList)
					if (f.getfilepath().equals(filepath)) {
						_find = true;
						break;
					}
			}
			if (_find)
				break;
			RemoteFile file = new RemoteFile(filepath, filechannel,
					filedisplay);
			file.initrectime(filetime[0], filetime[1], filetime[2],
					filetime[3], filetime[4], filetime[5]);
			file.initrecparm(fileparm[0], fileparm[1], fileparm[2],
					fileparm[3]);
			remoteFileList.add(file);
			break;
		// The item id is tparm[0], and an id already in recItemList is ignored. The int[12] time
		// holds the start in slots 0 to 5 and the end in 6 to 11, with 1-based months that
		// Calendar needs 0-based. local_offset_sec is added to each instant before the fields are
		// read back; with an offset of 3600, a start of 23:30 becomes 00:30 on the next day.
		case Macro.FEMDT_RECITEM:
			Object[] itemobj = (Object[]) data;
			String dispName = new String((String) itemobj[0]);
			String channelName = new String((String) itemobj[1]);
			int[] ttime = (int[]) itemobj[3];
			int[] tparm = (int[]) itemobj[4];
			int[] tplist = (int[]) itemobj[2];
			boolean _findit = false;
			if (recItemList.size() > 0) {
				for (RecordItem r : recItemList) {
					if (r.getRecitemId() == tparm[0]) {
						_findit = true;
						break;
					}
				}
			}
			if (_findit)
				break;
			RecordItem item = new RecordItem(dispName, channelName);
			GregorianCalendar gc_s = new GregorianCalendar(getTimeZone());
			gc_s.set(ttime[0], ttime[1] - 1, ttime[2], ttime[3], ttime[4], ttime[5]);
			long tmp1 = gc_s.getTimeInMillis();
			gc_s.clear();
			gc_s.setTimeInMillis(local_offset_sec * 1000 + tmp1);
			GregorianCalendar gc_e = new GregorianCalendar(getTimeZone());
			gc_e.set(ttime[6], ttime[7] - 1, ttime[8], ttime[9], ttime[10],
					ttime[11]);
			long tmp2 = gc_e.getTimeInMillis();
			gc_e.clear();
			gc_e.setTimeInMillis(local_offset_sec * 1000 + tmp2);
			item.inittime(gc_s.get(GregorianCalendar.YEAR),
					gc_s.get(GregorianCalendar.MONTH) + 1,
					gc_s.get(GregorianCalendar.DAY_OF_MONTH),
					gc_s.get(GregorianCalendar.HOUR_OF_DAY),
					gc_s.get(GregorianCalendar.MINUTE),
					gc_s.get(GregorianCalendar.SECOND),
					gc_e.get(GregorianCalendar.YEAR),
					gc_e.get(GregorianCalendar.MONTH) + 1,
					gc_e.get(GregorianCalendar.DAY_OF_MONTH),
					gc_e.get(GregorianCalendar.HOUR_OF_DAY),
					gc_e.get(GregorianCalendar.MINUTE),
					gc_e.get(GregorianCalendar.SECOND));
			item.initparm(tparm[0], tparm[1], tparm[2], tparm[3], tparm[4],
					tparm[5], tplist, tparm[7], tparm[8]);
			System.out.println("NetWorldId = " + tparm[7] + "  TsId  =  "
					+ tparm[8]);
			recItemList.add(item);
			break;
		// The events were already queued in HandleFEMDataCallBack; this only makes sure the saving
		// Timer runs.
		case Macro.FEMDT_EPG:
			startHandleEpgTimer();
			break;
		// Broadcasts only when the offset actually changes, so repeated identical values stay
		// quiet.
		case Macro.FEMDT_LOCALTIME:
			int temp_local_offset_sec = ((int[]) data)[0];
			if (local_offset_sec != temp_local_offset_sec) {
				local_offset_sec = temp_local_offset_sec;
				sharedObject().handleDataCallBackMsg(AppMacro.BROADCAST_FEMDATACB,
						data_type, param, data);
			}
			break;
		case Macro.FEMDT_UTCTIME:
			byte[] utcTime = (byte[]) data;
			// The year is an offset from 1900 (124 gives 2024), read unsigned. The month goes
			// straight into Calendar and so is 0-based. The time is taken as GMT.
			int year = utcTime[0] & 0xff;
			int month = utcTime[1];
			int day = utcTime[2];
			int hour = utcTime[3];
			int minute = utcTime[4];
			int second = utcTime[5];
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			cal.set(year + 1900, month, day, hour, minute, second);
			long _stream_time = cal.getTimeInMillis();
			// Positive when the stream clock is ahead of the device clock; it is kept in
			// utctime_diff for getUtcDiff.
			long temp = _stream_time - System.currentTimeMillis();
			if (temp != utctime_diff) {
				utctime_diff = temp;
				hasUTCTime = true;
				if (!updateEpgForUtc) {
					updateEpgForUtc = true;
					sharedObject().handleDataCallBackMsg(AppMacro.BROADCAST_FEMDATACB,
							data_type, param, data);
				}
			}
			break;
		// The array holds the IP, the SSID and a char[] whose first two chars are state and
		// AP/station mode. Any entry with a non-null SSID is appended, with no check for one
		// already listed.
		case Macro.FEMDT_DEVICEDESC:
			Object[] objectArr = (Object[]) data;
			String ip = (String) objectArr[0];
			String ssid = (String) objectArr[1];
			char state = ((char[]) objectArr[2])[0];
			char ap_sta = ((char[]) objectArr[2])[1];
			if (isDVBDevice(ssid)) {
				type_devices deviceobj = new type_devices(ip, ssid, state,
						ap_sta);
				devicelist.add(deviceobj);
			}
			break;
		default:
			break;
		}
	}

	private boolean isDVBDevice(String ssid) {
		boolean res = false;
		if (ssid != null) {
			res = true;
		}
		return res;
	}

	/**
	 * The device-info string must be at least 8 characters long and start with "B", or the
	 * connection is not marked complete.
	 */
	private boolean validateFirmwareVer() {
		boolean res = false;
		String firmwareVer = FEMGetDeviceInfo();
		if (firmwareVer != null && firmwareVer.length() >= 8
				&& firmwareVer.startsWith("B")) {
			res = true;
		}
		return res;
	}

	/**
	 * Creates the helper once and reopens the database after it was closed. The EPG Timer uses the
	 * db field directly, so this must have been called before EPG data arrives.
	 */
	public SQLiteDatabase getDBInstance() {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(context);
		}
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Updates engine state for the event, then broadcasts every event id, handled or not, with its
	 * param as BROADCAST_UIEVENT.
	 */
	private void HandleUIEvent(int EventID, int param) {
		switch (EventID) {
		// param is the service handle being tuned. Its position in mChInfos becomes the playing
		// index, and the signal check and service reservations are then rebuilt around it.
		case Macro.UIEVENT_STATE_TUNING:
			setIndexOffset(0);
			int chnlListSize = mChInfos.size();
			for (int i = 0; i < chnlListSize; i++) {
				if (param == mChInfos.get(i).getSvc()) {
					playing_svc_index = i;
					displaying_svc_index = findDisplayingIndexWithPlayingChannel(mChInfos
							.get(i));
					break;
				}
			}
			configBGCheckSignal();
			setRecordingChannelReserved();
			break;
		case Macro.UIEVENT_STATE_IDLE:
			OnBackToIdle(param);
			break;
		case Macro.UIEVENT_SIGNAL_RESTORE:
			isBadSignal = false;
			FEMConfigBGCheckSignalGap(BG_CHECK_SIGNAL_STAND_GAP);
			break;
		case Macro.UIEVENT_BAD_SIGNAL:
			isBadSignal = true;
			FEMConfigBGCheckSignalGap(BG_CHECK_SIGNAL_SHORT_GAP);
			break;
		case Macro.UIEVENT_CONN_COMPLETE:
			// A negative param or a failed firmware check leaves the engine disconnected and
			// starts neither the poll nor BG mode.
			if (param >= 0 && validateFirmwareVer()) {
				isConnect = true;
				// Starts the device-info poll, which re-posts message 501 to itself every 2000 ms,
				// in place of the one a previous connection started.
				deviceInfoHandler.removeMessages(AppMacro.MT_TIMER_DEVICE_INFO);
				onDeviceInfoTimer();
				updateDeviceVoltage();
				openBGMode();
			} else {
				isConnect = false;
			}
			break;
		case Macro.UIEVENT_CONN_LOST:
			isConnect = false;
			break;
		// For remote files the index comes from playingRmtFileIndexTmp, which the caller sets
		// before starting playback; in attach mode the recording channel becomes the playing one.
		case Macro.UIEVENT_STATE_BUFFERING:
			setIndexOffset(0);
			int playMode = PHGetPlayMode();
			if (playMode == Macro.PLAYMODE_REMOTEFILE) {
				playing_rmt_file_index = playingRmtFileIndexTmp;
			} else if (playMode == Macro.PLAYMODE_ATTACH) {
				if (recording_chls_index >= 0) {
					playing_svc_index = recording_chls_index;
					displaying_svc_index = findDisplayingIndexWithPlayingChannel(mChInfos
							.get(playing_svc_index));
				}
			}
			break;
		case Macro.UIEVENT_RECORD_STATUS:
			switch (param) {
			// recInfo[2] is matched against item ids to find the recording item. Its service id
			// and frequency then find the channel in mChInfos, and isSameChannel finds it in the
			// display list. Unless a file is playing, the view switches to the attach URL for that
			// service.
			case Macro.RECORD_STATUS_START:
				int recInfo[] = new int[5];
				FEMGetRecordInfo(recInfo);
				int recServiceid = -1;
				int _recItemSize = recItemList.size();
				for (int i = 0; i < _recItemSize; i++) {
					RecordItem rec = recItemList.get(i);
					if (rec.getRecitemId() == recInfo[2]) {
						recording_recitem_index = i;
						recServiceid = recItemList.get(recording_recitem_index)
								.getProgId();
						recording_recitem_id = recItemList.get(
								recording_recitem_index).getRecitemId();
						break;
					}
				}
				for (int i = 0; i < sharedObject().mChInfos.size(); i++) {
					ChannelInfo ci = sharedObject().mChInfos.get(i);
					if ((ci.getServiceid() == recServiceid)
							&& ((int) (ci.getFre()) == sharedObject().recItemList
									.get(recording_recitem_index).getFreqHz())) {
						recording_chls_index = i;
						break;
					}
				}
				// No channel in the list for the item: none is marked.
				ChannelInfo recordingChannel = recording_chls_index < 0 ? null : mChInfos.get(recording_chls_index);
				for (int i = 0; i < sharedObject().displayedChannelList.size(); i++) {
					ChannelInfo ci = sharedObject().displayedChannelList.get(i);
					if (ci.isSameChannel(recordingChannel)) {
						recording_chls_display_index = i;
						break;
					}
				}
				int pm = PHGetPlayMode();
				if (pm != Macro.PLAYMODE_REMOTEFILE && pm != Macro.PLAYMODE_LOCALFILE) {
					String url = "att://programid=" + recServiceid;
					PHPlayUrl(66, url);
				}
				RecUtil.getInstance().checkLowSpaceAtRate();
				break;
			// Removes the finished item by id, returns to live play on the recorded channel unless
			// a file is playing, and resets all four recording markers to -1.
			case Macro.RECORD_STATUS_FINISH:
				for (int i = 0; i < recItemList.size(); i++) {
					RecordItem recitem = recItemList.get(i);
					if (recitem.getRecitemId() == recording_recitem_id) {
						recItemList.remove(i);
						break;
					}
				}
				RecUtil.getInstance().stopRecAlertTimer();
				RecUtil.getInstance().dismissRecExceptionAlert();
				int pm1 = PHGetPlayMode();
				if (pm1 != Macro.PLAYMODE_REMOTEFILE && pm1 != Macro.PLAYMODE_LOCALFILE) {
					if (recording_chls_index >= 0) {
						PHPlayLive(sharedObject().mChInfos.get(
								recording_chls_index).getSvc());
					}
				}
				recording_chls_index = -1;
				recording_chls_display_index = -1;
				recording_recitem_index = -1;
				recording_recitem_id = -1;
				break;
			case Macro.RECORD_STATUS_FILEUPDATE:
				RecUtil.getInstance().browseRecFile();
				break;
			// Stops file playback if a remote file was playing, then clears the remote file list.
			case Macro.RECORD_STATUS_DETACH:
				int pm2 = PHGetPlayMode();
				if (pm2 == Macro.PLAYMODE_REMOTEFILE || pm2 == Macro.PLAYMODE_LOCALFILE) {
					if (playing_rmt_file_index >= 0) {
						PHStop();
					}
				}
				sharedObject().remoteFileList.clear();
				break;
			case Macro.RECORD_STATUS_ATTACH:
				RecUtil.getInstance().browseRecFile();
				break;
			}
			break;
		case Macro.UIEVENT_REPORT_BGMODE:
			handleBGModeMsg(param);
			break;
		// Sorts with RecItemComparator once the item list is complete; the low-space check runs
		// only when at least one item exists.
		case Macro.UIEVENT_RECITEMS_DONE:
			Collections.sort(recItemList, RecItemComparator.getInstance());
			if (recItemList.size() > 0)
				RecUtil.getInstance().checkLowSpace();
			break;
		}
		Bundle b = new Bundle();
		b.putInt("EventID", EventID);
		b.putInt("param", param);
		MyAPP.Post(AppMacro.BROADCAST_UIEVENT, b);
	}

	/**
	 * Works only while BG mode is open and the displayed index is in range. For a playing channel
	 * on frequency A with a copy of the same service on B, freqlist becomes [A, B] with the
	 * matching bandwidths.
	 */
	private void configBGCheckSignal() {
		int channelCount = displayedChannelList.size();
		if (isBGModeOpened() && displaying_svc_index >= 0
				&& displaying_svc_index < channelCount) {
			ChannelInfo playingChannel = displayedChannelList.get(displaying_svc_index);
			bgCheckChannelList.clear();
			bgCheckChannelList.add(playingChannel);
			ChannelInfo temp = null;
			for (int j = 0; j < mChInfos.size(); j++) {
				temp = mChInfos.get(j);
				if ((playingChannel.getNetworkid() == temp.getNetworkid())
						&& (playingChannel.getTsid() == temp.getTsid())
						&& (playingChannel.getServiceid() == temp
								.getServiceid())
						&& (playingChannel.getFre() != temp.getFre())) {
					bgCheckChannelList.add(temp);
				}
			}
			if (bgCheckChannelList.size() > 0) {
				int[] freqlist = new int[bgCheckChannelList.size()];
				int bwlist[] = new int[bgCheckChannelList.size()];
				for (int k = 0; k < bgCheckChannelList.size(); k++) {
					freqlist[k] = (int) bgCheckChannelList.get(k).getFre();
					bwlist[k] = bgCheckChannelList.get(k).getBw();
				}
				FEMConfigBGCheckSignal(freqlist, bwlist,
						BG_CHECK_SIGNAL_STAND_GAP);
			} else {
				FEMConfigBGCheckSignal(null, null, 0);
			}
		}
	}

	/**
	 * Saves the play status as stopped if a channel was playing, and the reason decides which
	 * indices reset. A channel switch also drops queued EPG events. A finished or user-ended
	 * search writes the service list to file when at least one service exists.
	 */
	private void OnBackToIdle(int reason) {
		int serviceNum = 0;
		if (playing_svc_index >= 0) {
			Util.getInstance().savePlayStatus(context, false);
		}
		switch (reason) {
		case Macro.IDLE_CHANNEL_SWITCH:
			unhandledEpgList.clear();
			playing_svc_index = -1;
			displaying_svc_index = -1;
			break;
		case Macro.IDLE_PLAYBACK_STOP:
			playing_rmt_file_index = -1;
			playing_svc_index = -1;
			displaying_svc_index = -1;
			break;
		case Macro.IDLE_END_OF_FILE:
			playing_rmt_file_index = -1;
			break;
		case Macro.IDLE_USER_TERMINATE:
		case Macro.IDLE_SEARCH_DONE:
			serviceNum = FEMGetServiceCount();
			if (serviceNum > 0) {
				setServiceSaveFile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes to chlist.dat at the root of external storage only when it is mounted, creating the
	 * file first if needed; the native call fills it.
	 */
	private void setServiceSaveFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(
					Environment.getExternalStorageDirectory() + "/chlist.dat");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FEMSaveServicesToFile(f.getAbsolutePath());
		}
	}

	public int getPlayingSvcIndex() {
		return playing_svc_index;
	}

	public int getDisplayingSvcIndex() {
		return displaying_svc_index;
	}

	public int getRecordingRecitemIndex() {
		return recording_recitem_index;
	}

	public int getRecordingChlsIndex() {
		return recording_chls_index;
	}

	public int getRecordingChlsDisplayIndex() {
		return recording_chls_display_index;
	}

	public int getPlayingRmtFileIndex() {
		return playing_rmt_file_index;
	}

	public int getRecordingRecitemId() {
		return recording_recitem_id;
	}

	/**
	 * Static recording and playback markers, -1 meaning none; disconnectDevice and a finished
	 * recording reset them.
	 */
	private static int recording_chls_index = -1;
	private static int recording_recitem_id = -1;
	private static int playing_rmt_file_index = -1;
	private static int recording_chls_display_index = -1;

	/**
	 * Reads record info, the battery byte as an absolute value and the signal status, posts them
	 * as BROADCAST_DEVICEINFO, and schedules the next poll in 2000 ms.
	 */
	private void onDeviceInfoTimer() {
		FEMGetRecordInfo(recordInfo);
		Bundle b = deviceInfoHandler.obtainMessage().getData();
		b.putInt("battery", Math.abs(FEMGetBatteryInfo()));
		b.putInt("signal", FEMGetSignalStatus());
		b.putInt("available_space", recordInfo[3]);
		b.putInt("total_space", recordInfo[4]);
		MyAPP.Post(AppMacro.BROADCAST_DEVICEINFO, b);
		deviceInfoHandler.sendEmptyMessageDelayed(AppMacro.MT_TIMER_DEVICE_INFO, 2000);
	}

	/**
	 * Must be set before a remote file starts, because the buffering event copies it into
	 * playing_rmt_file_index.
	 */
	public int playingRmtFileIndexTmp;

	public boolean isConnect() {
		return isConnect;
	}

	public boolean isBadSignal() {
		return isBadSignal;
	}

	/**
	 * Creates the single instance on first call; the constructor is private, so this is the only
	 * way to reach the engine.
	 */
	public static MTEngine sharedObject() {
		if (engine == null) {
			engine = new MTEngine();
		}
		return engine;
	}

	private MTEngine() {
	};

	/**
	 * Listens for screen-off, unlock, outgoing call, phone state and system-dialog events, and
	 * reuses the same receiver object on later calls.
	 */
	private void registerSysEventReceiver(Context c) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (sysReceiver == null) {
			sysReceiver = new SystemEventReceiver();
		}
		c.registerReceiver(sysReceiver, filter);
	}

	/**
	 * Order matters: the package constants and logos must exist before addService resolves logos,
	 * and PHInit gets the SDK level and the app's data directory. Cleaning old play info and EPG
	 * runs on a separate thread.
	 */
	public void initialize(Context cxt) {
		context = cxt;
		initConstant(cxt);
		registerSysEventReceiver(cxt);
		WifiManagement.takeWifiLock(cxt);
		initLogo();
		PHInit(Build.VERSION.SDK_INT, cxt.getFilesDir().getParent());
		initHDLevel();
		Util.getInstance().setIsNowScan(context, 1);
		local_offset_sec = (TimeZone.getDefault()).getRawOffset() / 1000;
		(new Thread(new Runnable() {
			@Override
			public void run() {
				Util.getInstance().cleanPlayInfo();
				Util.getInstance().cleanEpg(context);
			}
		})).start();
	}

	/**
	 * If parsing throws, logos stays the empty list, and getChannelLogo then falls back to the
	 * default icon.
	 */
	private void initLogo() {
		InputStream input = getClass().getResourceAsStream(
				"/assets/channel_logo.xml");
		PullParseService pull = new PullParseService();
		logos = new ArrayList<logo>();
		try {
			logos = pull.getLogos(input);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parent of the files directory is the app's data directory. PACKAGEPATHS is that path
	 * with a trailing slash, and SERVICEPATHS points to chlist.dat inside it.
	 */
	private void initConstant(Context c) {
		PACKAGENAME = c.getPackageName();
		File tmp = c.getFilesDir();
		tmp = tmp.getParentFile();
		PACKAGEPATHS = tmp.getAbsolutePath() + "/";
		SERVICEPATHS = tmp.getAbsolutePath() + "/" + "chlist.dat";
	}

	/**
	 * Stops the EPG Timer, saves state and stops playback before the native cleanup, then finishes
	 * tracked activities, closes the database and nulls the lists and paths. The singleton itself
	 * is kept, so it must not be used after this.
	 */
	public void unInitialize() {
		stopHandleEpgTimer();
		Util.getInstance().saveLastExitTime(context);
		Util.getInstance().savePlayStatus(context, false);
		PHStop();
		WifiManagement.releaseWifiLock();
		deviceInfoHandler.removeMessages(AppMacro.MT_TIMER_DEVICE_INFO);
		PHCleanup();
		for (Activity act : activityList) {
			act.finish();
		}
		if (db != null) {
			db.close();
		}
		epgInfoArray = null;
		recItemList = null;
		remoteFileList = null;
		mChInfos = null;
		activityList = null;
		devicelist = null;
		displayedChannelList = null;
		PACKAGENAME = null;
		PACKAGEPATHS = null;
		SERVICEPATHS = null;
		unhandledEpgList = null;
	}

	public synchronized void setIndexOffset(int offset) {
		indexOffset = offset;
	}

	public int getIndexOffset() {
		return indexOffset;
	}

	/**
	 * Stops live or attach playback, because the lists it indexes are rebuilt, then refills both
	 * lists from the native service table. Italian scans resolve LCN conflicts first. Handles of 0
	 * and non-TV media types are skipped.
	 */
	public void loadServiceToAdapter(Context ct) {
		int playMode = PHGetPlayMode();
		if (PHGetMachineState() != Macro.PB_STATE_IDLE
				&& (playMode == Macro.PLAYMODE_LIVE || playMode == Macro.PLAYMODE_ATTACH)) {
			PHStop();
		}
		mChInfos.clear();
		displayedChannelList.clear();
		int svc;
		byte[] regionByte = FEMGetScanRegion();
		if (regionByte != null && new String(regionByte).equals("IT")) {
			FEMHandleLCNConflicts();
		}
		int cntService = FEMGetServiceCount();
		int dtvtype;
		for (int i = 0; i < cntService; i++) {
			svc = FEMGetServiceInfo(i);
			if (svc == 0) {
				continue;
			}
			dtvtype = FEMGetServiceMediaType(svc);
			if (Macro.GETMEDIATYPE(dtvtype) != Macro.MT_TV) {
				continue;
			}
			addService(svc, ct);
		}
	}
	

	/**
	 * Only the DE region excludes anything. Names are lowercased first, so "Internal" becomes
	 * "internal", contains "inter" and is excluded.
	 */
	public boolean isExcludedChannel(ChannelInfo channelInfo) {
		String channelName = channelInfo.getChannelname().toLowerCase(
				Locale.ENGLISH);
		String region = getScanRegion();
		if ("DE".equalsIgnoreCase(region)) {
			if (channelName.contains("noname") || channelName.contains("inter"))
				return true;
		}
		return false;
	}

	/**
	 * The NIT details hold the LCN, original network id and transport stream id in that order. An
	 * LCN of 0 is stored as 9999, and an empty label becomes the no-name string plus the service
	 * id in brackets. A non-empty mChInfos takes new channels through Convert.binaryInsert, and
	 * the display list takes only the first channel of each isSameChannel group.
	 */
	public void addService(int svc, Context ct) {
		ChannelInfo channel = new ChannelInfo();
		Label label = FEMGetServiceLabel(svc);
		int service_id = FEMGetServiceID(svc);
		String labelname = Convert.DVBStrConvert(label.labelname).trim();
		short[] serviceNITDetails = FEMGetServiceNITDetails(svc);
		short LogicChannelNumber = serviceNITDetails[0];
		short orignalnetworkid = serviceNITDetails[1];
		short tsid = serviceNITDetails[2];
		channel.setFre(FEMGetServiceFrequency(svc));
		channel.setBw(FEMGetServiceBandwidth(svc));
		channel.setPidList(FEMGetServiceESPIDs(svc));
		if (LogicChannelNumber == 0)
			LogicChannelNumber = 9999;
		if (labelname.equals("")) {
			labelname = ct.getResources().getString(R.string.scan_noname)
					+ " (" + service_id + ")";
		}
		channel.setChannelname(labelname);
		channel.setSvc(svc);
		channel.setLCN(LogicChannelNumber);
		channel.setServiceid(service_id);
		channel.setNetworkid(orignalnetworkid);
		channel.setTsid(tsid);
		channel.setLogoId(getChannelLogo(ct, channel));
		if (!isExcludedChannel(channel)) {
			if (mChInfos.size() > 0)
				Convert.binaryInsert(mChInfos, channel);
			else {
				mChInfos.add(channel);
			}
			if (!isDuplicateChannel(channel, displayedChannelList)) {
				displayedChannelList.add(channel);
			}
		}
	}

	/**
	 * A null list counts as having no duplicates.
	 */
	private boolean isDuplicateChannel(ChannelInfo channel,
			ArrayList<ChannelInfo> list) {
		boolean isDuplicate = false;
		if (list != null) {
			ChannelInfo channelObj = null;
			Iterator<ChannelInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				channelObj = iterator.next();
				if (channelObj.isSameChannel(channel)) {
					isDuplicate = true;
					break;
				}
			}
		}
		return isDuplicate;
	}

	/**
	 * The key is the name plus the service id as four hex digits, for example "News_00FF" for 255,
	 * or the triplet id when both network and stream ids are positive. A missing or zero drawable
	 * id falls back to R.drawable.video.
	 */
	private int getChannelLogo(Context context, ChannelInfo channel) {
		int logoId = 0;
		String logoname = channel.getChannelname()
				+ String.format("_%04X", channel.getServiceid());
		if (channel.getNetworkid() > 0 && channel.getTsid() > 0) {
			logoname = channel.getTripletID();
		}
		try {
			for (logo logo1 : logos) {
				if (logo1.getId().equals(logoname)) {
					logoId = context.getResources().getIdentifier(
							logo1.getName().trim(), "drawable", PACKAGENAME);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logoId > 0 ? logoId : R.drawable.video;
	}

	/**
	 * Stops playback and any search before the native disconnect, then stops the device-info poll
	 * and clears the playing and recording indices.
	 */
	public void disconnectDevice() {
		PHStop();
		PHStopSearch();
		recording_chls_index = -1;
		recording_chls_display_index = -1;
		recording_recitem_index = -1;
		playing_svc_index = -1;
		displaying_svc_index = -1;
		playing_rmt_file_index = -1;
		PHDisconnectDevice();
		deviceInfoHandler.removeMessages(AppMacro.MT_TIMER_DEVICE_INFO);
		isConnect = false;
	}

	public int getSubSelected() {
		return subSelected;
	}

	public void setSubSelected(int subSelected) {
		this.subSelected = subSelected;
	}

	public int getAudSelected() {
		return audSelected;
	}

	public void setAudSelected(int audSelected) {
		this.audSelected = audSelected;
	}

	public int getLocalOffset() {
		return local_offset_sec;
	}

	public long getUtcDiff() {
		return utctime_diff;
	}

	/**
	 * Whole hours only: an offset of 7200 seconds gives "GMT+2".
	 */
	public TimeZone getTimeZone() {
		return TimeZone.getTimeZone("GMT+"
				+ (sharedObject().local_offset_sec / 3600));
	}

	public boolean isHasUTCTime() {
		return hasUTCTime;
	}

	public Context getAppContext() {
		return context;
	}

	/**
	 * Characters 7 and 8 of the device-info string must read "AM" in any case, so at least nine
	 * characters are needed. deviceVoltage must also equal IS_AUTO_VOLTAGE.
	 */
	public boolean supportBGMode() {
		boolean ret = false;
		String fwVer = FEMGetDeviceInfo();
		if (fwVer != null && !fwVer.equals("") && fwVer.length() >= 9) {
			char[] buffer = new char[] { '0', '0' };
			fwVer.getChars(7, 9, buffer, 0);
			String temp = String.valueOf(buffer);
			if (temp != null && temp.equalsIgnoreCase("AM")) {
				if (deviceVoltage == IS_AUTO_VOLTAGE) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Needs BG support, a connection and a positive gap setting. The region picks the frequency
	 * and bandwidth tables; null or unlisted regions keep the Italian ones. The scan value is gap
	 * * 60 * isnow, so a gap of 5 with isnow 1 gives 300, and isnow 0 gives 0.
	 */
	public void openBGMode() {
		if (supportBGMode() && isConnect) {
			if (Util.getInstance().getBGModeGap(context) > 0) {
				int freqlist[] = Search.freqtabl_Italy;
				int bwlist[] = Search.bw_Italy;
				String scanRegion = getScanRegion();
				if (scanRegion != null) {
					if (scanRegion.equals("EU")) {
						freqlist = Search.freqlist_UBand;
						bwlist = Search.bw_UBand;
					} else if (scanRegion.equals("TW")) {
						freqlist = Search.freqtabl_TaiWan;
						bwlist = Search.bw_Taiwan;
					} else if (scanRegion.equals("AU")) {
						freqlist = Search.freqlist_Aus;
						bwlist = Search.bw_Aus;
					} else if (scanRegion.equals("FR")) {
						freqlist = Search.freqlist_France;
						bwlist = Search.bw_France;
					} else if (scanRegion.equals("IT")) {
						freqlist = Search.freqtabl_Italy;
						bwlist = Search.bw_Italy;
					} else if (scanRegion.equals("DE")) {
						freqlist = Search.freqtabl_Italy;
						bwlist = Search.bw_Italy;
					}
				}
				int isnow = Util.getInstance().getIsNowScan(context);
				FEMEnableBGMode(1);
				FEMConfigBGScan(freqlist, bwlist, Util.getInstance().getBGModeGap(context) * 60 * isnow);
			}
		}
	}

	/**
	 * Returns null when the native call returns no bytes; otherwise the bytes are decoded with the
	 * platform charset.
	 */
	public String getScanRegion() {
		String region = null;
		byte[] regionByte = FEMGetScanRegion();
		if (regionByte != null)
			region = new String(regionByte);
		return region;
	}

	public void closeBGMode() {
		if (supportBGMode() && isConnect) {
			FEMEnableBGMode(0);
		}
	}

	public void updateDeviceVoltage() {
		deviceVoltage = FEMGetDeviceVoltage();
	}

	/**
	 * Unlike openBGMode, this does not check the connection flag.
	 */
	public boolean isBGModeOpened() {
		return (supportBGMode() && Util.getInstance().getBGModeGap(context) > 0);
	}

	/**
	 * Scan start and end toggle bgScanning, which handlerOnSearchDone checks. Case 403 schedules
	 * that handler after the gap setting in milliseconds, so a gap of 5 waits 300000 ms.
	 */
	public void handleBGModeMsg(int param) {
		switch (param) {
		case Macro.BG_SNR_UPDATE:
			bgSNRUpdate();
			break;

		case Macro.BG_SCAN_START:
			bgScanning = true;
			break;

		case Macro.BG_SCAN_END:
			bgScanning = false;
			break;
		case Macro.BG_SVC_UPDATE:
			bgSvcUpdate();
			break;
		case 403:
			handlerOnSearchDone.sendEmptyMessageDelayed(-3, Util.getInstance().getBGModeGap(context) * 60 * 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only while a live channel plays and nothing is recording. It switches to the first
	 * entry of bgCheckChannelList whose SNR reaches the threshold, and it stops once a switch has
	 * been made.
	 */
	private void bgSNRUpdate() {
		if (playing_svc_index >= 0 && mChInfos.size() > 0) {
			if (recording_recitem_index < 0) {
				ChannelInfo channel = mChInfos.get(playing_svc_index);
				int snr = FEMGetBGSignalSNR((int) channel.getFre());
				// BG_SNR_THRESHOLD (10) counts as good; at or above it the standard check gap is
				// restored and nothing is switched.
				if (snr >= BG_SNR_THRESHOLD) {
					FEMConfigBGCheckSignalGap(BG_CHECK_SIGNAL_STAND_GAP);
					return;
				}
				// Weak signal: switch to the same service on another frequency with good SNR
				if (bgCheckChannelList.size() > 0) {
					for (ChannelInfo channelTemp : bgCheckChannelList) {
						int freq = (int) channelTemp.getFre();
						snr = FEMGetBGSignalSNR(freq);
						if (snr >= BG_SNR_THRESHOLD) {
							int index = indexOfChannelInList(channelTemp, mChInfos);
							if (index >= 0 && playing_svc_index >= 0
									&& recording_recitem_index < 0) {
								PHPlayLive(mChInfos.get(index).getSvc());
								playing_svc_index = index;
								displaying_svc_index = findDisplayingIndexWithPlayingChannel(mChInfos
										.get(playing_svc_index));
								return;
							}
						}
					}
				}
			}
		}
	}

	private int indexOfChannel(ChannelInfo channel) {
		int index = -1;
		int size = mChInfos.size();
		if (channel != null && mChInfos.size() > 0) {
			ChannelInfo temp = null;
			for (int i = 0; i < size; i++) {
				temp = mChInfos.get(i);
				if ((temp.getNetworkid() == channel.getNetworkid())
						&& (temp.getTsid() == channel.getTsid())
						&& (temp.getServiceid() == channel.getServiceid())
						&& (temp.getFre() == channel.getFre())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Keeps the playing channel object before loadServiceToAdapter stops playback and rebuilds the
	 * lists. It then finds that channel again by isSameChannel and frequency and restarts live
	 * play, or the attach URL while recording.
	 */
	private void bgSvcUpdate() {
		ChannelInfo playingChannel = null;
		if (playing_svc_index >= 0) {
			playingChannel = mChInfos.get(playing_svc_index);
		}
		loadServiceToAdapter(context);
		if (playingChannel != null) {
			int index = indexOfChannelInList(playingChannel, mChInfos);
			if (index >= 0) {
				playingChannel = mChInfos.get(index);
				playing_svc_index = index;
				displaying_svc_index = findDisplayingIndexWithPlayingChannel(mChInfos
						.get(playing_svc_index));
				if (recording_recitem_index >= 0) {
					String url = "att://programid="
							+ recItemList.get(recording_recitem_index)
									.getProgId();
					PHPlayUrl(66, url);
				} else {
					PHPlayLive(playingChannel.getSvc());
				}
			} else {
				// The playing channel is gone from the rebuilt list.
				playing_svc_index = -1;
				displaying_svc_index = -1;
			}
			Util.getInstance().savePlayStatus(context, false);
		}
	}

	/**
	 * Needs BG support. It reserves each channel whose native frequency and service id match a
	 * recording item, and it also reserves the playing channel unless a record item was seen to
	 * match it. The service handles go to the native call, an empty reservation is sent as null
	 * with 0, and the result is -1 without BG support.
	 */
	public int setRecordingChannelReserved() {
		int res = -1;
		if (supportBGMode()) {
			if (recItemList.size() > 0
					|| (playing_svc_index >= 0 && mChInfos.size() > 0)) {
					List<ChannelInfo> reservedSvcInfo = new ArrayList<ChannelInfo>();
					ChannelInfo channelInfo = null;
					int freq;
					boolean ishaveplay = false;
					ChannelInfo playingChannel = null;
					if (playing_svc_index <= mChInfos.size() - 1
							&& playing_svc_index >= 0) {
						playingChannel = mChInfos.get(playing_svc_index);
					}
					for (int i = 0; i < mChInfos.size(); i++) {
						channelInfo = mChInfos.get(i);
						freq = FEMGetServiceFrequency(channelInfo.getSvc());
						int svcID = FEMGetServiceID(channelInfo.getSvc());
						for (int j = 0; j < recItemList.size(); j++) {
							RecordItem recordItem = recItemList.get(j);
							int recFreq = recordItem.getFreqHz();
							int recSvcID = recordItem.getProgId();
							if (recFreq == freq && recSvcID == svcID) {
								reservedSvcInfo.add(channelInfo);
								break;
							} else if ((playingChannel != null)
									&& (recFreq == playingChannel.getFre())
									&& (recSvcID == playingChannel
											.getServiceid())) {
								ishaveplay = true;
							} 
						}
					}
					if (!ishaveplay && playingChannel != null) {
						reservedSvcInfo.add(playingChannel);
					}
					int i = 0;
					if (reservedSvcInfo.size() > 0) {
						int svcs[] = new int[reservedSvcInfo.size()];
						for (i = 0; i < reservedSvcInfo.size(); i++) {
							svcs[i] = reservedSvcInfo.get(i).getSvc();
						}
						res = FEMConfigBGServiceReservation(svcs,
								reservedSvcInfo.size());
					} else {
						res = FEMConfigBGServiceReservation(null, 0);
					}
			} else {
				res = FEMConfigBGServiceReservation(null, 0);
			}
		}
		return res;
	}

	/**
	 * True only for Czech and Slovak locales.
	 */
	public static boolean isCurrentLanguageSupportISO6937() {
		boolean result = false;
		String currentLanguage = Locale.getDefault().getLanguage();
		if (currentLanguage.equals("cs") || currentLanguage.equals("sk")) {
			result = true;
		}
		return result;
	}

	/**
	 * displayedChannelList holds one entry per channel, so it matches by isSameChannel alone;
	 * every other list also needs an equal frequency. The check compares list identity, not
	 * contents. Returns -1 for a null channel, a null list or no match.
	 */
	public int indexOfChannelInList(ChannelInfo channel,
			ArrayList<ChannelInfo> list) {
		int index = -1;
		int size = -1;
		ChannelInfo ch;
		if (channel != null && list != null) {
			size = list.size();
			for (int i = 0; i < size; i++) {
				ch = list.get(i);
				if (list == displayedChannelList) {
					if (channel.isSameChannel(ch)) {
						index = i;
						break;
					}
				} else {
					if ((channel.isSameChannel(ch))
							&& (channel.getFre() == ch.getFre())) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	public int findPlayingIndexWithDisplayingChannel(ChannelInfo channel) {
		return indexOfChannelInList(channel, mChInfos);
	}

	public int findDisplayingIndexWithPlayingChannel(ChannelInfo channel) {
		return indexOfChannelInList(channel, displayedChannelList);
	}

	/**
	 * Sets the shared decode level to 3 and passes it to the native decoder.
	 */
	public void initHDLevel() {
		level = 3;
		PHSetDecodeLevel(level);
	}

	public boolean isBGScanning() {
		return bgScanning;
	}

	public boolean isDebugMode() {
		return isdebugopen;
	}

	public void setDebugMode(boolean debugmode) {
		isdebugopen = debugmode;
	}

}
