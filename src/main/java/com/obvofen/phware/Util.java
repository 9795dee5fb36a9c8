/*
 * Gathers playback, record-scheduling and settings helpers around the shared MTEngine state,
 * reached through a lazily created singleton. savePlayStatus saves the playback state into the
 * "dvb_shared" preferences and into file_play_info_table in the engine database. autoPlay reads
 * that state back, picks a channel or remote file, and hands it to play. The record dialog keeps a
 * draft copy of a RecordItem in fields and lets date and time pickers edit it, recoloring the
 * buttons from validateRecTime on each change; it copies the draft into the real item only on a
 * confirm that validates. Other methods prune old play rows and EPG rows, format times, convert
 * units and store background-scan settings.
 */
package com.obvofen.phware;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvofen.record.RecUtil;
import com.obvofen.record.RecordItem;
import com.obvofen.record.RemoteFile;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.rootview1.MainActivity;
import com.obvofen.rootview1.R;
import com.obvofen.rootview1.VideoPlayer;
import com.obvofen.search.Search;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class Util {
	/**
	 * Chooses how the record dialog behaves: adding sets recPos to -1 and preselects the displayed
	 * channel, while editing locks the channel spinner and excludes the item's own list slot from
	 * overlap checks.
	 */
	public static enum RecitemDlgType {
		TYPE_ADD_REC, TYPE_EDIT_REC
	};

	/**
	 * Called by the record dialog after a confirmed add or edit has been passed to RecUtil, so a
	 * screen can reload its list.
	 */
	public static interface OnRecItemListChangedListener {
		public void onRecItemListChanged();
	}

	public AlertDialog.Builder openam1;
	private EditText progName;
	private Spinner chnlSpinner;
	private Button startDate, startTime, endDate, endTime;
	private Button confirm, cancel;
	private TextView labelChannel;
	/**
	 * Draft copy of the edited item's times; the pickers write here, and recordItem only receives
	 * these values on a confirm that validates.
	 */
	private RecordItem recItemTemp;
	private RecordItem recordItem;
	private StringBuilder stringBuilder;
	/**
	 * Id of the last button clicked in the record dialog, set on each click so the picker
	 * callbacks, which fire later, know whether to fill the start or the end fields.
	 */
	private int clickedBtnId;
	/**
	 * List index of the item being edited, skipped by validate and passed to timeValidate; -1 when
	 * adding, so no item is skipped.
	 */
	private int recPos;
	private static Util instance;

	private Util() {
		// private constructor;
	}

	/**
	 * Creates the single instance on first call and reuses it; the dialog fields live on it, so
	 * each showRecitemDlg call replaces the previous dialog's state.
	 */
	public static Util getInstance() {
		if (instance == null)
			instance = new Util();
		return instance;
	}

	/**
	 * Stores the network, transport stream and service ids of the playing channel in the
	 * "dvb_shared" file that every preference here uses; commit writes before returning.
	 */
	private void saveLastTripletIds(Context context, int networkid, int tsid,
			int serviceid) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("networkid", networkid);
		editor.putInt("tsid", tsid);
		editor.putInt("serviceid", serviceid);
		editor.commit();
	}

	/**
	 * Returns {networkid, tsid, serviceid}, each -1 when nothing has been saved; autoPlay only
	 * searches for a channel when all three are non-negative.
	 */
	public int[] getLastTripletIds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		int[] tripletIds = new int[3];
		tripletIds[0] = sp.getInt("networkid", -1);
		tripletIds[1] = sp.getInt("tsid", -1);
		tripletIds[2] = sp.getInt("serviceid", -1);
		return tripletIds;
	}
        
        /**
         * Stores the current engine-local time (system clock plus the engine's UTC offset) with
         * hour, minute and second set to zero; cleanEpg later uses this value as its cutoff.
         */
        public void saveLastExitTime(Context context){
            SharedPreferences sp = context.getSharedPreferences(
		    "dvb_shared", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
            GregorianCalendar gc = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
            gc.setTimeInMillis(System.currentTimeMillis() + MTEngine.sharedObject().getUtcDiff());
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
	    editor.putLong("exitTime", gc.getTimeInMillis());
	    editor.commit();
        }
        
        /**
         * Returns 0 when saveLastExitTime has never run, so cleanEpg then removes only rows whose
         * end time is negative.
         */
        private long getLastExitTime(Context context){
            SharedPreferences sp = context.getSharedPreferences("dvb_shared", Context.MODE_PRIVATE);
            return sp.getLong("exitTime", 0);
        }

	/**
	 * Saves the mode autoPlay should restore; only savePlayStatus writes it, and only when its
	 * savePlayMode flag is true.
	 */
	private void saveLastPlayMode(Context context, int playMode) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastPlayMode", playMode);
		editor.commit();
	}

	/**
	 * Consumes the saved mode: a second call before another save returns -1.
	 */
	private int getLastPlayMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		int playMode = sp.getInt("lastPlayMode", -1);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastPlayMode", -1);// 读取后重置为-1。
		editor.commit();
		return playMode;
	}

	/**
	 * 根据保存的播放模式自动恢复播放上次的频道或文件。
	 * 
	 * @param c
	 * @param reason
	 */
	public void autoPlay(Context c, int reason) {
		// Reading the mode also clears it, so an event-broken autoplay resumes at most once per
		// saved mode.
		int lastPlayMode = getLastPlayMode(c);
		if (lastPlayMode < 0 && reason == AppMacro.AUTOPLAY_FOR_EVENTBROKEN) {// 无保存的播放模式时，不处理。
			return;
		}
		int chnlistSize = MTEngine.sharedObject().mChInfos.size();
		// 频道列表为空时，跳入Search
		if (reason == AppMacro.AUTOPLAY_FOR_LAUNCH || reason == AppMacro.AUTOPLAY_FOR_CHANNELLIST_EDIT) {
			if (chnlistSize <= 0) {
				Intent intent = new Intent(c, Search.class);
				c.startActivity(intent);
				return;
			}
		}
		// Returns without acting while the engine is not idle, so an ongoing playback is left as
		// it is.
		if (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE) {
			return;
		}
		// With no saved mode (possible on launch or after a channel-list edit), live playback is
		// the default.
		lastPlayMode = lastPlayMode < 0 ? Macro.PLAYMODE_LIVE
				: lastPlayMode;
		int playIndex = 0;
		int[] recordInfo = new int[5];
		boolean isRecording = false;
		// The engine fills the array; a first element of 1 marks an active recording.
		MTEngine.FEMGetRecordInfo(recordInfo);
		if (recordInfo[0] == 1) {
			isRecording = true;
		}
		// While recording, the saved channel is not replayed: the engine is told that recording
		// has started, and on launch only the player screen is opened; play is not called.
		if (isRecording && lastPlayMode != Macro.PLAYMODE_REMOTEFILE) { // 判断正在录像
			MTEngine.HandlePBCallBack(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_START);
			if (reason == AppMacro.AUTOPLAY_FOR_LAUNCH) {
				Intent intent = new Intent(c, VideoPlayer.class);
				c.startActivity(intent);
			}
			return;
		} else {
			// Channel play is also used when no triplet was ever saved; in that case playIndex
			// stays at 0.
			int playType = AppMacro.PLAY_TYPE_CHANNEL;
			if (lastPlayMode == Macro.PLAYMODE_LIVE) {
				int[] tripletIds = getInstance().getLastTripletIds(c);
				if (tripletIds[0] >= 0 && tripletIds[1] >= 0
						&& tripletIds[2] >= 0) {
					for (int i = 0; i < chnlistSize; i++) {
						ChannelInfo ci = MTEngine.sharedObject().mChInfos
								.get(i);
						if (ci.getNetworkid() == tripletIds[0]
								&& ci.getTsid() == tripletIds[1]
								&& ci.getServiceid() == tripletIds[2]) {
							// The triplet is matched in mChInfos, but the index is taken in
							// displayedChannelList, which is what play() expects. If no channel
							// matches, playIndex stays 0 and the first displayed channel plays.
							playIndex = MTEngine.sharedObject()
									.indexOfChannelInList(
											ci,
											MTEngine.sharedObject().displayedChannelList);

							break;
						}
					}
				}
			} else if (lastPlayMode == Macro.PLAYMODE_REMOTEFILE) {
				playType = AppMacro.PLAY_TYPE_RMTFILE;
				// Index that savePlayStatus remembered when it last saved a remote file.
				playIndex = MTEngine.sharedObject().playingRmtFileIndexTmp;
			}
			// The player screen is opened only for a launch; other reasons keep the current screen
			// and just start playback.
			if (reason == AppMacro.AUTOPLAY_FOR_LAUNCH) {
				Intent intent = new Intent(c, VideoPlayer.class);
				c.startActivity(intent);
			}
			play(playType, playIndex);
		}
	}

	/**
	 * 
	 * @param playType
	 *            1播放特定台 2播放特定文件
	 * @param index
	 *            播放台/文件在对应list中
	 */
	public void play(int playType, int index) {

		// Asking for the channel or file that is already shown does nothing, since each branch
		// requires an index different from the current one.
		if (playType == AppMacro.PLAY_TYPE_CHANNEL
				&& MTEngine.sharedObject().getDisplayingSvcIndex() != index) {
			// if current recording, play the file.
			if (MTEngine.sharedObject().getRecordingRecitemIndex() >= 0) {
				String url = "att://programid="
						+ MTEngine
								.sharedObject().recItemList
								.get(MTEngine.sharedObject()
										.getRecordingRecitemIndex())
								.getProgId();
				MTEngine.PHPlayUrl(66, url);
			} else {
				int channelListSize = MTEngine.sharedObject().displayedChannelList
						.size();
				// An empty list or an out-of-range index returns without playing.
				if (MTEngine.sharedObject().getDisplayingSvcIndex() == index
						|| channelListSize <= 0
						|| index >= channelListSize)
					return;
				ChannelInfo chanInfo = MTEngine.sharedObject().displayedChannelList
						.get(index);
				int svc = chanInfo.getSvc();
				// A service handle of 0 is skipped.
				if (svc != 0)
					MTEngine.PHPlayLive(svc);
			}
		} else if (playType == AppMacro.PLAY_TYPE_RMTFILE
				&& MTEngine.sharedObject().getPlayingRmtFileIndex() != index) {
			int remoteFileListSize = MTEngine.sharedObject().remoteFileList
					.size();
			if (remoteFileListSize <= 0 || index >= remoteFileListSize) {
				return;
			}
			RemoteFile recFile = MTEngine.sharedObject().remoteFileList
					.get(index);
			String filePath = recFile.getfilepath();
			// Play positions are keyed by the part of the path after the last "/"; a path without
			// "/" gives lastIndexOf -1, so the key is the whole path.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			// Resumes from the saved position, or from 0 if the file has no row.
			int lastPos = getInstance().getLastPlayPosition(fileName);
			String url = "rmf://filename=" + recFile.getfilepath()
					+ "&programid=" + recFile.getprogid() + "&firstpcr="
					+ recFile.getFirstTimeStamp() + "&setpos=" + lastPos;
			// Stops the current playback and records the index in playingRmtFileIndexTmp before
			// starting the new URL.
			MTEngine.PHStop();
			MTEngine.sharedObject().playingRmtFileIndexTmp = index;
			MTEngine.PHPlayUrl(66, url);
		}
	}

	/**
	 * 由秒换算成时分显示
	 * 
	 * @param time
	 * @return
	 */
	public String formatVideoTime(int time) {
		// Builds h:mm:ss for an hour or more, else mm:ss; hours are not zero-padded. Example: 3725
		// gives h 1, rest 125, m 2, s 5, so "1:02:05". 125 gives "02:05", and 0 or a negative
		// value gives "00:00".
		stringBuilder = new StringBuilder();
		if (time > 0) {
			int h = 0;
			int m = 0;
			int s = 0;
			if (time >= 3600) {
				h = time / 3600;
				int rest = time % 3600;
				m = rest / 60;
				s = rest % 60;
			} else {
				m = time / 60;
				s = time % 60;
			}
			if (h > 0) {
				stringBuilder.append(h).append(":");
			}
			if (m >= 10) {
				stringBuilder.append(m);
			} else {
				stringBuilder.append("0" + m);
			}
			stringBuilder.append(":");
			if (s >= 10) {
				stringBuilder.append(s);
			} else {
				stringBuilder.append("0" + s);
			}
		} else {
			stringBuilder.append("00:00");
		}
		return stringBuilder.toString();
	}

	/**
	 * Saves what is playing now so autoPlay can restore it; a live channel is checked first and
	 * takes priority over a remote file. With savePlayMode false, only the channel ids or the file
	 * position are written and the stored mode is left unchanged.
	 */
	public void savePlayStatus(Context context, boolean savePlayMode) {
		if (MTEngine.sharedObject().getPlayingSvcIndex() >= 0
				&& MTEngine.sharedObject().mChInfos.size() > 0) {
			// The playing index is looked up in mChInfos, the same list in which autoPlay searches
			// for the triplet.
			ChannelInfo channel = MTEngine.sharedObject().mChInfos.get(
					MTEngine.sharedObject().getPlayingSvcIndex());
			Util.getInstance().saveLastTripletIds(context,
					channel.getNetworkid(), channel.getTsid(),
					channel.getServiceid());
			if (savePlayMode) {
				Util.getInstance().saveLastPlayMode(context,
						Macro.PLAYMODE_LIVE);
			}
		} else if (MTEngine.sharedObject().getPlayingRmtFileIndex() >= 0
				&& MTEngine.sharedObject().remoteFileList.size() > 0) {
			MTEngine.sharedObject().playingRmtFileIndexTmp = MTEngine
					.sharedObject().getPlayingRmtFileIndex();
			RemoteFile remoteFile = MTEngine.sharedObject().remoteFileList
					.get(MTEngine.sharedObject().getPlayingRmtFileIndex());
			String filePath = remoteFile.getfilepath();
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			// A position at or past the last byte is saved as 0, so a finished file restarts next
			// time. Example: with file length 1000, position 999 saves 0 and position 500 saves
			// 500.
			saveFilePlayInfo(fileName, MTEngine.PEGetFilePosition() < remoteFile
					.getfilelen() - 1 ? MTEngine.PEGetFilePosition() : 0,
					System.currentTimeMillis());
			if (savePlayMode) {
				Util.getInstance().saveLastPlayMode(context,
						Macro.PLAYMODE_REMOTEFILE);
			}
		}
	}

	/**
	 * 保存文件的播放位置和播放时间
	 * 
	 * @param fileName
	 * @param filePosition
	 * @param timeMillis
	 */
	private void saveFilePlayInfo(String fileName, int filePosition,
			long timeMillis) {
		// Upserts by file name: an existing row gets the new time and position, otherwise a new
		// row is inserted.
		SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();
		Cursor c = db
				.rawQuery(
						"SELECT * FROM file_play_info_table WHERE file_name=?",
						new String[] { fileName });
		ContentValues cv = new ContentValues();
		if (c != null && c.moveToFirst()) {
			// update playtime and playposition.
			cv.put("last_play_time", timeMillis);
			cv.put("last_play_position", filePosition);
			db.update(
					"file_play_info_table",
					cv,
					"file_name=?",
					new String[] { fileName });
		} else {
			// insert.
			cv.put("file_name", fileName);
			cv.put("last_play_time", timeMillis);
			cv.put("last_play_position",
					filePosition);
			db.insert("file_play_info_table",
					"file_name", cv);
		}
		c.close();
	}

	/**
	 * Returns 0 when the file has no saved row.
	 */
	public int getLastPlayPosition(String fileName) {
		int res = 0;
		SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();
		Cursor c = db.rawQuery("SELECT last_play_position FROM file_play_info_table WHERE file_name=?",
				new String[] { fileName });
		if (c != null && c.moveToFirst()) {
			res = c.getInt(c
					.getColumnIndex("last_play_position"));
		}
		if (c != null) {
			c.close();
		}
		return res;

	}

	/**
	 * Keeps the table bounded: once it holds 500 rows or more, it deletes the rows with the
	 * smallest saved positions until 400 remain. Example: 520 rows give 120 deletions.
	 */
	public void cleanPlayInfo() {
		SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();

		Cursor c = db.rawQuery("SELECT * FROM file_play_info_table ORDER BY last_play_position ASC",
				null);
		int count = c.getCount();
		if (count >= 500) {
			c.moveToFirst();
			int file_name_index = c
					.getColumnIndex("file_name");
			// count becomes the number of rows to delete, walked in ascending position order from
			// the first row.
			count -= 400;
			for (int i = 0; i < count; i++) {
				db.delete("file_play_info_table",
						"file_name=?",
						new String[] { c.getString(file_name_index) });
				c.moveToNext();
			}
		}
		c.close();

	}
	
        
        /**
         * Removes EPG rows that ended before the day of the last saved exit; the cutoff is
         * concatenated into the where clause as a number.
         */
        public void cleanEpg(final Context context){
            SQLiteDatabase db = MTEngine.sharedObject().getDBInstance();
            long time = getLastExitTime(context);
            int res = db.delete("dvb_epg_table", "epg_end < " + time, null);
            System.out.println("delete " + res + " epg items.");
        }

	/**
	 * The stored month counts from 1, so Calendar gets it less 1. A null item gives 0.
	 */
	public long getRecItemStartTime(RecordItem ri) {
		if (ri == null) {
			return 0;
		}
		Calendar c = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		c.set(ri.getStartYear(), ri.getStartMonth() - 1, ri.getStartDay(),
				ri.getStartHour(), ri.getStartMin(), ri.getStartSec());
		return c.getTimeInMillis();
	}

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest pixel. Example: 300 dp at
	 * density 1.5 gives 450.5, so 450.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The context is not used; termination is left to MyAPP.
	 */
	public void exitApp(final Context ct) {
		MyAPP.terminate();
	}

	/**
	 * Returns the system clock plus the engine's UTC offset; the calendar's time zone does not
	 * change the millisecond value returned.
	 */
	public long getCurrentTime() {
		Calendar c = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		c.setTimeInMillis(System.currentTimeMillis()
				+ MTEngine.sharedObject().getUtcDiff());
		return c.getTimeInMillis();
	}

	/**
	 * Opens the add or edit record dialog. The passed item's times are copied into recItemTemp,
	 * and the pickers edit that draft. On a confirm that validates, the draft times, the selected
	 * channel's fields and the typed name are written into item, which is then given to RecUtil to
	 * add or modify.
	 */
	public void showRecitemDlg(final Context context, RecordItem item,
			final RecitemDlgType type, final OnRecItemListChangedListener listChangedListener) {
		recordItem = item;
		recItemTemp = new RecordItem(null, null);
		recItemTemp.inittime(recordItem.getStartYear(),
				recordItem.getStartMonth(), recordItem.getStartDay(),
				recordItem.getStartHour(), recordItem.getStartMin(),
				recordItem.getStartSec(), recordItem.getEndYear(),
				recordItem.getEndMonth(), recordItem.getEndDay(),
				recordItem.getEndHour(), recordItem.getEndMin(),
				recordItem.getEndSec());
		if (type == RecitemDlgType.TYPE_EDIT_REC) {
			// recPos becomes the list slot of the item with the same id, so the overlap checks
			// skip the item being edited.
			for (int i = 0; i < MTEngine.sharedObject().recItemList.size(); i++) {
				if (recordItem.getRecitemId() == MTEngine.sharedObject().recItemList
						.get(i).getRecitemId()) {
					recPos = i;
					break;
				}
			}
		} else {
			recPos = -1;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.recitem_dlg_layout, null);
		chnlSpinner = (Spinner) view.findViewById(R.id.chnl_spinner);
		initChannelSpinner(context, type);
		if (type == RecitemDlgType.TYPE_EDIT_REC) {
			chnlSpinner.setEnabled(false);
		}
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		labelChannel = (TextView) view.findViewById(R.id.label_channel);
		progName = (EditText) view.findViewById(R.id.program_name);
		progName.setText(recordItem.getDispName());
		
		startDate = (Button) view.findViewById(R.id.start_date);
		startTime = (Button) view.findViewById(R.id.start_time);
		endDate = (Button) view.findViewById(R.id.end_date);
		endTime = (Button) view.findViewById(R.id.end_time);
		// If this item is the one recording now, its start date and time can no longer be changed.
		int recIndex = MTEngine.sharedObject().getRecordingRecitemIndex();
        if(recIndex >= 0){
        	int recid = MTEngine.sharedObject().recItemList.get(recIndex).getRecitemId();
        	if(recid == recordItem.getRecitemId()){
        		startDate.setEnabled(false);
        		startTime.setEnabled(false);
        	}
        }
		final Dialog dlg = new Dialog(context);
		dlg.setTitle(R.string.rec_item_edit_recording_item);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Picker months are 0-based and stored months are 1-based, hence the minus 1 here
				// and the plus 1 in the date callback.
				case R.id.start_date:
					showDatePickerDialog(context,
							recItemTemp.getStartYear(),
							recItemTemp.getStartMonth() - 1,
							recItemTemp.getStartDay());
					break;
				case R.id.start_time:
					showTimePickerDialog(context,
							recItemTemp.getStartHour(),
							recItemTemp.getStartMin());
					break;
				case R.id.end_date:
					showDatePickerDialog(context, recItemTemp.getEndYear(),
							recItemTemp.getEndMonth() - 1,
							recItemTemp.getEndDay());
					break;
				case R.id.end_time:
					showTimePickerDialog(context, recItemTemp.getEndHour(),
							recItemTemp.getEndMin());
					break;
				case R.id.confirm:
					// Only a result of 0 saves; otherwise the buttons are recolored and the dialog
					// stays open.
					if (validateRecTime(recItemTemp) == 0) {
						recordItem.inittime(recItemTemp.getStartYear(),
								recItemTemp.getStartMonth(),
								recItemTemp.getStartDay(),
								recItemTemp.getStartHour(),
								recItemTemp.getStartMin(),
								recItemTemp.getStartSec(),
								recItemTemp.getEndYear(),
								recItemTemp.getEndMonth(),
								recItemTemp.getEndDay(),
								recItemTemp.getEndHour(),
								recItemTemp.getEndMin(), recItemTemp.getEndSec());
						// The spinner's adapter is built from displayedChannelList in the same
						// order, and ArrayAdapter item ids are positions, so the id indexes that
						// list.
						ChannelInfo ci = MTEngine.sharedObject().displayedChannelList
								.get((int) chnlSpinner.getSelectedItemId());
						recordItem.setFreqHz((int) ci.getFre());
						recordItem.setBw(ci.getBw());
						recordItem.setChannelName(ci.getChannelname());
						recordItem.setDispName(progName.getText().toString());
						int[] pidlist = ci.getPidList();
						recordItem.setProgId(ci.getServiceid());
						recordItem.setPidlist(pidlist);
						recordItem.setNpid(pidlist.length);
						if (type == RecitemDlgType.TYPE_ADD_REC) {
							RecUtil.getInstance().addRecItem(
									recordItem);
						} else if (type == RecitemDlgType.TYPE_EDIT_REC) {
							RecUtil.getInstance().modifyRecItem(
									recordItem);
						}
						if (listChangedListener != null) {
							listChangedListener.onRecItemListChanged();
						}
						dlg.dismiss();
					} else {
						refreshTimeShow(recItemTemp);
					}
					break;
				case R.id.cancel:
					dlg.dismiss();
					break;
				}
				// Set when a button is clicked, before any picker reports back, so the picker
				// callbacks can tell start from end.
				clickedBtnId = v.getId();
			}
		};
		startDate.setOnClickListener(onClickListener);
		startTime.setOnClickListener(onClickListener);
		endDate.setOnClickListener(onClickListener);
		endTime.setOnClickListener(onClickListener);
		confirm.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		refreshTimeShow(recItemTemp);
		dlg.setContentView(view);
		dlg.setCanceledOnTouchOutside(false);
		// The dialog is made 300 dp wide, with its height wrapping the content.
		WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
		wl.width = Util.getInstance().dip2px(context, 300);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(wl);
		dlg.show();

	}
	/**
	 * Writes the chosen hour and minute into the start or end of the draft, depending on which
	 * button opened the picker; seconds keep their value, and the picker shows a 24-hour view.
	 */
	private void showTimePickerDialog(final Context context, int hourOfDay,
			int minute) {
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (clickedBtnId == R.id.start_time) {
					recItemTemp.setStartHour(hourOfDay);
					recItemTemp.setStartMin(minute);
				} else if (clickedBtnId == R.id.end_time) {
					recItemTemp.setEndHour(hourOfDay);
					recItemTemp.setEndMin(minute);
				}
				refreshTimeShow(recItemTemp);
			}
		}, hourOfDay, minute, true).show();
	}

	/**
	 * The date picker reports a 0-based month, which is stored as month plus 1.
	 */
	private void showDatePickerDialog(final Context context, int year,
			int monthOfYear, int dayOfMonth) {
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (clickedBtnId == R.id.start_date) {
					recItemTemp.setStartYear(year);
					recItemTemp.setStartMonth(monthOfYear + 1);
					recItemTemp.setStartDay(dayOfMonth);
				} else if (clickedBtnId == R.id.end_date) {
					recItemTemp.setEndYear(year);
					recItemTemp.setEndMonth(monthOfYear + 1);
					recItemTemp.setEndDay(dayOfMonth);
				}
				refreshTimeShow(recItemTemp);
			}
		}, year, monthOfYear, dayOfMonth).show();
	}

	/**
	 * Validates the draft and colors the failing side red (1 start, 2 end, 3 both, 0 none), then
	 * shows the four values, passing 0-based months to RecUtil.
	 */
	private void refreshTimeShow(RecordItem item) {
		int timeState = validateRecTime(item);
		switch (timeState) {
		case 0:
			startTime.setTextColor(Color.WHITE);
			startDate.setTextColor(Color.WHITE);
			endTime.setTextColor(Color.WHITE);
			endDate.setTextColor(Color.WHITE);
			break;
		case 1:
			startTime.setTextColor(Color.RED);
			startDate.setTextColor(Color.RED);
			endTime.setTextColor(Color.WHITE);
			endDate.setTextColor(Color.WHITE);
			break;
		case 2:
			startTime.setTextColor(Color.WHITE);
			startDate.setTextColor(Color.WHITE);
			endTime.setTextColor(Color.RED);
			endDate.setTextColor(Color.RED);
			break;
		case 3:
			startTime.setTextColor(Color.RED);
			startDate.setTextColor(Color.RED);
			endTime.setTextColor(Color.RED);
			endDate.setTextColor(Color.RED);
			break;
		default:
		}
		startDate.setText(RecUtil.getInstance().getDateInfo(
				item.getStartYear(), item.getStartMonth() - 1,
				item.getStartDay(), item.getStartHour(), item.getStartMin(),
				item.getStartSec()));
		startTime.setText(RecUtil.getInstance().getTimeInfo(
				item.getStartYear(), item.getStartMonth() - 1,
				item.getStartDay(), item.getStartHour(), item.getStartMin(),
				item.getStartSec()));
		endDate.setText(RecUtil.getInstance().getDateInfo(item.getEndYear(),
				item.getEndMonth() - 1, item.getEndDay(), item.getEndHour(),
				item.getEndMin(), item.getEndSec()));
		endTime.setText(RecUtil.getInstance().getTimeInfo(item.getEndYear(),
				item.getEndMonth() - 1, item.getEndDay(), item.getEndHour(),
				item.getEndMin(), item.getEndSec()));
		// Focus moves to the channel label, away from the time buttons.
		labelChannel.requestFocus();
	}

	/**
	 * Builds a one-hour record item on the displayed channel, starting now, or returns null when
	 * the engine has no UTC time.
	 */
	public RecordItem createRecItem(){
		RecordItem item = null;
		if(MTEngine.sharedObject().isHasUTCTime()){
			int displayingSvcIndex = MTEngine.sharedObject().getDisplayingSvcIndex();
			ChannelInfo ci;
			// An index of 0 or below uses the first displayed channel.
			if (displayingSvcIndex > 0) {            	
				ci = MTEngine.sharedObject().displayedChannelList
						.get(displayingSvcIndex);
			} else {
				ci = MTEngine.sharedObject().displayedChannelList.get(0);
			}
			
			Calendar c_start = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
			c_start.setTimeInMillis(System.currentTimeMillis() + MTEngine.sharedObject().getUtcDiff());
			Calendar c_end = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
			
			item = new RecordItem(null, ci.getChannelname());
			int[] pidlist = ci.getPidList();
			// The first argument is the current time in whole seconds, cast to int.
			item.initparm((int)(System.currentTimeMillis() / 1000),
					(int) ci.getFre(),
					ci.getBw(), ci.getServiceid(), 0,
					pidlist.length, pidlist,
					ci.getNetworkid(),
					ci.getTsid());
			// End is start plus 60 * 60 * 1000 = 3,600,000 ms; Calendar handles any day rollover,
			// so a start at 23:30 ends at 00:30 on the next day.
			c_end.setTimeInMillis(c_start.getTimeInMillis() + 60 * 60 * 1000);
			// Months are stored 1-based, so Calendar's 0-based month is increased by 1.
			item.inittime(c_start.get(Calendar.YEAR),
					c_start.get(Calendar.MONTH) + 1,
					c_start.get(Calendar.DATE),
					c_start.get(Calendar.HOUR_OF_DAY),
					c_start.get(Calendar.MINUTE),
					c_start.get(Calendar.SECOND),
					c_end.get(Calendar.YEAR),
					c_end.get(Calendar.MONTH) + 1,
					c_end.get(Calendar.DATE),
					c_end.get(Calendar.HOUR_OF_DAY),
					c_end.get(Calendar.MINUTE),
					c_end.get(Calendar.SECOND));
		}
		
		return item;
	}

	/**
	 * Stored record months are 1-based, so Calendar.set gets them less 1.
	 * Result codes: 0 valid, 1 start is bad, 2 end is bad, 3 both or the whole range is bad.
	 */
	private int validateRecTime(RecordItem item) {

		// Now is taken further down as the system clock plus the engine offset, while both ends
		// are built in the engine's time zone.
		Calendar startTimeCal = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		startTimeCal.set(item.getStartYear(), item.getStartMonth() - 1,
				item.getStartDay(), item.getStartHour(), item.getStartMin(),
				item.getStartSec());
		Calendar endTimeCal = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		endTimeCal.set(item.getEndYear(), item.getEndMonth() - 1, item.getEndDay(),
				item.getEndHour(), item.getEndMin(), item.getEndSec());

		long startTime = startTimeCal.getTimeInMillis();
		long endTime = endTimeCal.getTimeInMillis();

		Calendar currentTimeCal = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		currentTimeCal.setTimeInMillis(System.currentTimeMillis()
				+ MTEngine.sharedObject().getUtcDiff());
		
		// The whole range is rejected when there is no UTC time, when either end is non-positive,
		// when the range is empty or reversed, or when its end has already passed.
		if (!MTEngine.sharedObject().isHasUTCTime()
				|| startTime <= 0 || endTime <= 0) {
			return 3;
		}
		if (startTime >= endTime
				|| currentTimeCal.getTimeInMillis() >= endTime) {
			return 3;
		}
		// timeValidate gets recPos so the edited item is not compared with itself; when it
		// refuses, each endpoint is checked on its own to find the overlapping side. Example: if
		// another item runs 10:00 to 11:00 and timeValidate refuses a draft 10:30 to 12:00,
		// validate(start) is false and validate(end) true, giving 1. If both endpoints are free
		// but the range still fails, for instance by covering that item whole, the result is 3.
		if (RecUtil.getInstance().timeValidate(startTime, endTime, recPos)) {
			return 0;
		} else {
			if (validate(startTime)) {
				if (validate(endTime)) {
					return 3;
				} else {
					return 2;
				}
			} else {
				if (validate(endTime)) {
					return 1;
				} else {
					return 3;
				}
			}
		}

	}

	/**
	 * True when the time lies strictly inside no other item; the ends are open, so 11:00 passes
	 * against an item running 10:00 to 11:00.
	 */
	private boolean validate(long timeInMillis) {
		boolean res = true;
		if (MTEngine.sharedObject().recItemList.size() > 0) {
			for (int i = 0; i < MTEngine.sharedObject().recItemList.size(); i++) {
				if (i != recPos) {
					RecordItem item = MTEngine.sharedObject().recItemList
							.get(i);
					Calendar startTimeCal = new GregorianCalendar(MTEngine
							.sharedObject().getTimeZone());
					startTimeCal.set(item.getStartYear(), item.getStartMonth() - 1,
							item.getStartDay(), item.getStartHour(),
							item.getStartMin(), item.getStartSec());
					Calendar endTimeCal = new GregorianCalendar(MTEngine
							.sharedObject().getTimeZone());
					endTimeCal.set(item.getEndYear(), item.getEndMonth() - 1,
							item.getEndDay(), item.getEndHour(),
							item.getEndMin(), item.getEndSec());
					if (timeInMillis > startTimeCal.getTimeInMillis()
							&& timeInMillis < endTimeCal.getTimeInMillis()) {
						res = false;
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Fills the spinner in displayedChannelList order. Editing selects the channel whose service
	 * id and frequency match the item; if none match, the new adapter's first entry stays
	 * selected. Adding selects the displayed channel when its index is 0 or more.
	 */
	private void initChannelSpinner(Context context, RecitemDlgType type) {
		List<String> channelNameList = new ArrayList<String>();
		for (ChannelInfo ci : MTEngine.sharedObject().displayedChannelList) {
			channelNameList.add(ci.getChannelname());
		}
		chnlSpinner
				.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, channelNameList));
		int displayingSvcIndex = MTEngine.sharedObject().getDisplayingSvcIndex();
		if (type == RecitemDlgType.TYPE_EDIT_REC) {
			ArrayList<ChannelInfo> chinfos = MTEngine.sharedObject().displayedChannelList;
			int chinfoListSize = chinfos.size();
			for (int i = 0; i < chinfoListSize; i++) {
				if (chinfos.get(i).getServiceid() == recordItem.getProgId()
						&& (int) chinfos.get(i).getFre() == recordItem
								.getFreqHz()) {
					chnlSpinner.setSelection(i);
					return;

				}
			}
		} else if (displayingSvcIndex >= 0) {
			chnlSpinner.setSelection(displayingSvcIndex);
		}
	}

	/**
	 * Disconnects the device first, then shows a dialog that cannot be cancelled: exit terminates
	 * the app, and restart starts MainActivity.
	 */
	public void errorAlert(final Context ct, int strId) {
		MTEngine.sharedObject().disconnectDevice();
		new AlertDialog.Builder(ct)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.alert)
				.setMessage(strId)
				.setCancelable(false)
				.setNegativeButton(R.string.sys_exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyAPP.terminate();
							}
						})
				.setPositiveButton(R.string.sys_restart_app,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(ct,
										MainActivity.class);
								ct.startActivity(intent);
							}
						}).show();
	}

	/**
	 * 读后台扫描间隔
	 * 
	 * @param context
	 * @return
	 */
	public int getBGModeGap(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		// 20 when never set.
		return sp.getInt("BGModeGap", 20);
	}

	/**
	 * 设为后台扫描状态
	 */
	public void setIsNowScan(Context context, int now) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("BGScanNow", now);
		editor.commit();
	}

	/*
	 * 获取后台扫描状态
	 */
	public int getIsNowScan(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		// 1 when never set.
		return sp.getInt("BGScanNow", 1);
	}

	/**
	 * save background scan interval mode
	 * 
	 * @param context
	 * @param saveGap
	 *            <=0 close, >0 open
	 */
	public void setBGModeGap(Context context, int saveGap) {
		SharedPreferences sp = context.getSharedPreferences(
				"dvb_shared", Context.MODE_PRIVATE);
		// The new gap is always stored, but the engine's background mode is switched only when the
		// gap differs from the stored one, or from 20 if none is stored. Example: with 20 stored,
		// saving 0 closes the mode, and saving 20 again changes nothing.
		int gap = sp.getInt("BGModeGap", 20);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("BGModeGap", saveGap);
		editor.commit();
		if (gap != saveGap) {
			if (saveGap > 0) {
				MTEngine.sharedObject().openBGMode();
			} else if (saveGap <= 0) {
				MTEngine.sharedObject().closeBGMode();
			}

		}
	}

	public void isAMDeveci(Context context) {
		return;
	}

}
