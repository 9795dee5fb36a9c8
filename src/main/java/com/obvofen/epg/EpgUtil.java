/*
 * Turns raw DVB event records, delivered as an Object array, into EpgEvent objects, stores them in
 * dvb_epg_table, and reads them back for one service and time window. Object2DVBEpgEvent decodes
 * the binary fields and strings, and saveEpg inserts one event with a cached prepared statement
 * and raises the static isNotifyUpdate flag. getDateSchInfos replaces the engine's shared
 * epgInfoArray with the rows for a window, and hasNewDateSchInfos checks the same window against
 * that list to tell whether a reload would add events. getPFWithChannel formats a channel's
 * present and following events as time-range strings.
 */
package com.obvofen.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.util.Convert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class EpgUtil {
	/**
	 * Created by getInstance on the first call; every later call returns the same object, so the
	 * cached statement below is shared by all callers.
	 */
	private static EpgUtil instance;
	private static final String EPG_INSERT_OR_IGNORE_SQL = "insert or ignore into dvb_epg_table (network_id,ts_id,service_id,version_id,event_id,epg_start,epg_end,free_ca,code,event_name,text) values (?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Compiled on the first saveEpg call against that call's database and reused afterwards; later
	 * calls only bind new values into it.
	 */
	private SQLiteStatement statement;
	/**
	 * Set to true after a successful insert in saveEpg; nothing in this class clears it.
	 */
	public static boolean isNotifyUpdate = false;
	
	private EpgUtil() {
	}

	public static EpgUtil getInstance() {
		if (instance == null) {
			instance = new EpgUtil();
		}
		return instance;
	}

	/**
	 * 从数组中获取eventID
	 * 
	 * @param eventInfoArr
	 * @return eventID
	 */
	public int getEventIDFromObj(byte[] eventInfoArr) {
		// The event ID is big-endian in bytes 0 and 1, and masking with 0xff stops sign extension:
		// 0x12,0x34 gives 4660, and 0xFF,0xFF gives 65535 rather than a negative value.
		byte event_id_high = eventInfoArr[0];
		byte event_id_low = eventInfoArr[1];

		return ((event_id_high & 0xff) << 8) | (event_id_low & 0xff);
	}

	/**
	 * objectArr[0] must be an int[] holding service, version, network and transport stream IDs in
	 * that order. objectArr[index] is the event's byte record, and index+1 and index+2 hold the
	 * encoded name and description, so the array needs at least index+3 entries.
	 */
	public EpgEvent Object2DVBEpgEvent(Object[] objectArr, int index) {
		int service_id, version_id, network_id, ts_id, event_id, free_ca;
		String code;

		int epg_start_year, epg_start_month, epg_start_day, epg_start_hour, epg_start_min, epg_start_sec;
		int epg_lasting_total_sec;

		long _start_ms;
		int[] tmpArr = (int[]) objectArr[0];
		service_id = tmpArr[0];
		version_id = tmpArr[1];
		network_id = tmpArr[2];
		ts_id = tmpArr[3];

		byte[] eventInfoArr = (byte[]) objectArr[index];
		event_id = getEventIDFromObj(eventInfoArr);
		// Byte 3 is the free/CA flag; bytes 4 to 6 form a three-character code, built with the
		// platform default charset and stored with the event.
		free_ca = eventInfoArr[3];
		code = new String(new byte[] { eventInfoArr[4], eventInfoArr[5],
				eventInfoArr[6] });

		// The year is an offset from 1900; 120 gives 2020. The byte is read unsigned, so 128 gives
		// 2028.
		epg_start_year = (eventInfoArr[7] & 0xff) + 1900;
		// The month, day and time bytes are passed unchanged to Calendar.set in the GMT calendar
		// below.
		epg_start_month = eventInfoArr[8];
		epg_start_day = eventInfoArr[9];
		epg_start_hour = eventInfoArr[10];
		epg_start_min = eventInfoArr[11];
		epg_start_sec = eventInfoArr[12];

		// The duration is hours, minutes and seconds in bytes 13 to 15: 1, 30, 0 gives 5400
		// seconds, so the end time is start plus 5,400,000 ms.
		epg_lasting_total_sec = eventInfoArr[13] * 3600 + eventInfoArr[14]
				* 60 + eventInfoArr[15];

		Calendar gmt_cal_start = new GregorianCalendar(
				TimeZone.getTimeZone("GMT"));
		gmt_cal_start.set(epg_start_year, epg_start_month, epg_start_day,
				epg_start_hour, epg_start_min, epg_start_sec);
		// The calendar starts at the current time, so without this the milliseconds of the current
		// moment would remain in the start time.
		gmt_cal_start.set(Calendar.MILLISECOND, 0);

		_start_ms = gmt_cal_start.getTimeInMillis();
		String dvb_epg_name = getEpgConvertToString(code,
				(byte[]) objectArr[index + 1]);
		String dvb_epg_text = getEpgConvertToString(code,
				(byte[]) objectArr[index + 2]);
		return new EpgEvent(network_id, ts_id, service_id, version_id, event_id,
				free_ca, _start_ms, _start_ms + epg_lasting_total_sec * 1000,
				dvb_epg_name, dvb_epg_text, code);
	}

	/**
	 * A null event is skipped. Every column is bound as text, including the numeric IDs and the
	 * millisecond times; with insert or ignore, a row that conflicts with a table constraint is
	 * dropped instead of raising an error.
	 */
	public void saveEpg(EpgEvent epgEvent, SQLiteDatabase db) {
		if (epgEvent != null) {
			if(statement==null){
				statement=db.compileStatement(EPG_INSERT_OR_IGNORE_SQL);
			}
			statement.clearBindings();
			
			statement.bindString(1, String.valueOf(epgEvent.network_id));
			statement.bindString(2, String.valueOf(epgEvent.ts_id));
			statement.bindString(3, String.valueOf(epgEvent.service_id));
			statement.bindString(4, String.valueOf(epgEvent.version));
			statement.bindString(5, String.valueOf(epgEvent.event_id));
			statement.bindString(6, String.valueOf(epgEvent.epg_start));
			statement.bindString(7, String.valueOf(epgEvent.epg_end));
			statement.bindString(8, String.valueOf(epgEvent.free_ca));
			statement.bindString(9, epgEvent.code);
			statement.bindString(10, epgEvent.event_nameStr);
			statement.bindString(11, epgEvent.textStr);
			
			// Only a non-negative row ID from executeInsert sets the update flag.
			if(statement.executeInsert() >= 0 ){
				EpgUtil.isNotifyUpdate = true;
			}

			Log.i("xiye", "add a epg info : " + epgEvent.event_nameStr);
		}
	}

	/**
	 * 返回解析之后的字符串
	 * 
	 * @param epgCode
	 * @param b1
	 * @return
	 */
	public String getEpgConvertToString(String epgCode, byte[] b1) {
		// The code argument only gates the call, and decoding uses the bytes alone; a null or
		// one-byte array yields an empty string.
		if (epgCode == null || b1 == null || b1.length <= 1) {
			return "";
		}

		return Convert.DVBStrConvert(b1);
	}

	/**
	 * 获取当前ch的EPG信息
	 * 
	 * @param network_id
	 * @param ts_id
	 * @param service_id
	 * @param freq
	 * @param filter_start_ms
	 * @param filter_end_ms
	 */
	public void getDateSchInfos(int network_id, int ts_id, int service_id,
			int freq, long filter_start_ms, long filter_end_ms) {
		// Replaces the shared epgInfoArray with this service's events whose start lies in the
		// half-open window [filter_start_ms, filter_end_ms), ordered by start, and tags each event
		// with the given frequency. The old contents are cleared even when no row matches.
		String[] str = new String[] { String.valueOf(network_id),
				String.valueOf(ts_id), String.valueOf(service_id),
				String.valueOf(filter_start_ms), String.valueOf(filter_end_ms) };
		SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();

		Cursor mCursor = db
				.rawQuery(
						"select * from dvb_epg_table where network_id=? and ts_id=? and  service_id=? and epg_start>=? and epg_start<? order by epg_start",
						str);
		MTEngine.sharedObject().epgInfoArray.clear();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					EpgEvent deev = new EpgEvent(
							mCursor.getInt(mCursor.getColumnIndex("network_id")),
							mCursor.getInt(mCursor.getColumnIndex("ts_id")),
							mCursor.getInt(mCursor.getColumnIndex("service_id")),
							mCursor.getInt(mCursor.getColumnIndex("version_id")),
							mCursor.getInt(mCursor.getColumnIndex("event_id")),
							mCursor.getInt(mCursor.getColumnIndex("free_ca")),
							mCursor.getLong(mCursor.getColumnIndex("epg_start")),
							mCursor.getLong(mCursor.getColumnIndex("epg_end")),
							mCursor.getString(mCursor.getColumnIndex("event_name")),
							mCursor.getString(mCursor.getColumnIndex("text")),
							mCursor.getString(mCursor.getColumnIndex("code")));
					deev.setFreq(freq);
					MTEngine.sharedObject().epgInfoArray.add(deev);
				} while (mCursor.moveToNext());
			}
		}
		mCursor.close();
	}

	/**
	 * 数据库中是否有当前列表中没有的EPG事件
	 */
	public boolean hasNewDateSchInfos(int network_id, int ts_id,
			int service_id, long filter_start_ms, long filter_end_ms) {
		// Runs the same window query as getDateSchInfos but leaves the shared list untouched. It
		// returns true as soon as one stored event has no counterpart there, so with an empty
		// shared list any matching row gives true, and no rows gives false.
		boolean res = false;
		String[] str = new String[] { String.valueOf(network_id),
				String.valueOf(ts_id), String.valueOf(service_id),
				String.valueOf(filter_start_ms), String.valueOf(filter_end_ms) };
		SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();

		Cursor mCursor = db
				.rawQuery(
						"select * from dvb_epg_table where network_id=? and ts_id=? and  service_id=? and epg_start>=? and epg_start<? order by epg_start",
						str);
		List<EpgEvent> DVBEPGInfoArrayTmp = new ArrayList<EpgEvent>();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					EpgEvent deev = new EpgEvent(
							mCursor.getInt(mCursor.getColumnIndex("network_id")),
							mCursor.getInt(mCursor.getColumnIndex("ts_id")),
							mCursor.getInt(mCursor.getColumnIndex("service_id")),
							mCursor.getInt(mCursor.getColumnIndex("version_id")),
							mCursor.getInt(mCursor.getColumnIndex("event_id")),
							mCursor.getInt(mCursor.getColumnIndex("free_ca")),
							mCursor.getLong(mCursor.getColumnIndex("epg_start")),
							mCursor.getLong(mCursor.getColumnIndex("epg_end")),
							mCursor.getString(mCursor
									.getColumnIndex("event_name")),
							mCursor.getString(mCursor.getColumnIndex("text")),
							mCursor.getString(mCursor.getColumnIndex("code")));
					DVBEPGInfoArrayTmp.add(deev);
				} while (mCursor.moveToNext());
				
				for (EpgEvent eventTmp : DVBEPGInfoArrayTmp) {
					if (!isEventExists(eventTmp)) {
						res = true;
						break;
					}
				}
			}
			mCursor.close();
		}
		return res;
	}

	/**
	 * Matches on network, transport stream, service and event IDs only, so an event whose times or
	 * version changed still counts as present.
	 */
	private boolean isEventExists(EpgEvent event) {

		if (MTEngine.sharedObject().epgInfoArray.size() > 0) {
			Iterator<EpgEvent> iterator =  MTEngine.sharedObject().epgInfoArray.iterator();
			while (iterator.hasNext()) {
				EpgEvent e = iterator.next();
				if (e.network_id == event.network_id && e.ts_id == event.ts_id
						&& e.service_id == event.service_id
						&& e.event_id == event.event_id) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns two slots, present then following; a slot without an event stays null, and a null
	 * channel gives null instead of an array.
	 */
	public String[] getPFWithChannel(ChannelInfo channelInfo) {
		if (channelInfo == null) {
			return null;
		}

		ArrayList<EpgEvent> pfList = channelInfo.getPFList();
		String[] pfStringArray = new String[2];
		for (int i = 0; i < pfList.size() && i <= 1; i++) {
			if (i == 0) {
				pfStringArray[0] = getEpgPFString(pfList.get(i));
			} else if (i == 1) {
				pfStringArray[1] = getEpgPFString(pfList.get(i));
			}
		}
		return pfStringArray;
	}

	/**
	 * Times use the engine's time zone: an event named News from 20:05 to 21:30 gives "20:05 -
	 * 21:30  News", or "*20:05 - 21:30  News" when free_ca is 1.
	 */
	private String getEpgPFString(EpgEvent event) {
		Calendar local_cal_start = new GregorianCalendar(MTEngine
				.sharedObject().getTimeZone());
		local_cal_start.setTimeInMillis(event.epg_start);
		Calendar local_cal_end = new GregorianCalendar(MTEngine.sharedObject()
				.getTimeZone());
		local_cal_end.setTimeInMillis(event.epg_end);

		String EpgInfoString = String.format("%02d:%02d - %02d:%02d",
				local_cal_start.get(Calendar.HOUR_OF_DAY),
				local_cal_start.get(Calendar.MINUTE),
				local_cal_end.get(Calendar.HOUR_OF_DAY),
				local_cal_end.get(Calendar.MINUTE))
				+ ("  " + event.event_nameStr);
		// 加密节目前加*
		if (event.free_ca == 1) {
			EpgInfoString = "*" + EpgInfoString;
		}
		return EpgInfoString;
	}
	 /**
	  * Deletes every stored event; the shared epgInfoArray is left as it is.
	  */
	 public void cleanEpg(){
	 SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();
	 db.delete("dvb_epg_table", null,null);
	 }

	}
