/*
 * Keeps the list of scheduled recordings in MTEngine.sharedObject().recItemList in step with the
 * engine, and builds the UI around it: time checks, date text, storage warnings, the
 * start-of-recording conflict dialog and an exception alert. Adding and removing call the engine
 * first and then update the local list; modifying calls the engine and leaves the list alone. All
 * three then call setRecordingChannelReserved. RecordItem times are local wall-clock fields with
 * 1-based months. Add and modify move them back by the engine's local offset for the engine call
 * and forward again afterwards. The conflict dialog, its buttons, its countdown TimerTask and the
 * handler all work on the fields dlg, timerText, conflictTimer and countdownTicks.
 */
package com.obvofen.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.epg.EpgEvent;
import com.obvofen.phware.AppMacro;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.Util;
import com.obvofen.rootview1.ChannelInfo;
import com.obvofen.rootview1.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getInstance creates one instance on first use. Its handler field is built at that moment, so it
 * is bound to the Looper of the thread that first calls getInstance.
 */
public class RecUtil {
	private static RecUtil instance;
	
	private RecUtil() {
	}
	public static RecUtil getInstance() {
		if (null == instance) {
			instance = new RecUtil();
		}
		return instance;
	}
	/**
	 * The list is emptied before FEMBrowseRecitems, and setRecordingChannelReserved runs after the
	 * browse. Being synchronized, two browses on this instance cannot interleave.
	 */
	public synchronized void browseRecItem() {
		MTEngine.sharedObject().recItemList.clear();
		MTEngine.FEMBrowseRecitems();
		MTEngine.sharedObject().setRecordingChannelReserved();
	}
	
	/**
	 * Follows the browseRecItem pattern for remoteFileList: clear it, then call
	 * FEMBrowseRemotefile.
	 */
	public synchronized void browseRecFile() {
		MTEngine.sharedObject().remoteFileList.clear();
		MTEngine.FEMBrowseRemotefile();
	}
	
	/**
	 * iMonth is 0-based, as GregorianCalendar.set takes it, so callers holding RecordItem months
	 * pass month - 1. With hasDate the text has a MEDIUM date and SHORT time; without it, SHORT
	 * time only. The calendar and the formatter share the engine time zone, so the given fields
	 * come out unchanged.
	 */
	public String dateFormat(int iYear, int iMonth, int iDay, int iHour,int iMin, int iSec, boolean hasDate) {		
		GregorianCalendar gc = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
        
        gc.set(iYear, iMonth, iDay, iHour, iMin, iSec);
        
        DateFormat dft;
        if (hasDate) {
        	dft = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }else {
        	dft = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
	    dft.setTimeZone(MTEngine.sharedObject().getTimeZone());
	    return dft.format(gc.getTime());
	}
	
	/**
	 * The inputs are milliseconds and are compared in whole seconds. The result is false unless 0
	 * < start < end and end is later than now. It is also false when the span overlaps any list
	 * entry except the one at index pos, which lets an edited item skip itself. A pos outside the
	 * list, such as -1, checks against every entry.
	 */
	public boolean timeValidate(long milsec_s, long milsec_e, int pos) {
		boolean res = true;
		long s,e;
		
		s = milsec_s/1000;
		e = milsec_e/1000;
		
        // getCurrentTime is divided by 1000 like the inputs, so all four values are in seconds.
        if((s>0)&&(e>0)&&(s<e)&&(e>Util.getInstance().getCurrentTime()/1000)){
        	if (MTEngine.sharedObject().recItemList.size() > 0) {
        		for (int i = 0; i < MTEngine.sharedObject().recItemList.size(); i++) {
            		if (i != pos) {
            			RecordItem rec = MTEngine.sharedObject().recItemList.get(i);
    	    			
            	        GregorianCalendar startGreCa = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
            	        // RecordItem months are 1-based, hence the - 1 for the calendar.
            	        startGreCa.set(rec.getStartYear(), rec.getStartMonth() - 1, rec.getStartDay(), 
            	        		rec.getStartHour(), rec.getStartMin(), rec.getStartSec());
            	        
            	        GregorianCalendar endGreCa = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
            	        endGreCa.set(rec.getEndYear(), rec.getEndMonth() - 1, rec.getEndDay(), 
            	        		rec.getEndHour(), rec.getEndMin(), rec.getEndSec());
            			
            	        long itemStart = startGreCa.getTimeInMillis()/1000;
            	        long itemEnd = endGreCa.getTimeInMillis()/1000;
            			
            			// This is an overlap if the new start or end falls strictly inside an
            			// entry, or if the new span covers the entry. Spans that only touch pass.
            			// For example, an entry from 100 to 200 s and a new span from 200 to 300 s
            			// fail all three tests.
            			if ((s > itemStart && s < itemEnd) || (e > itemStart && e < itemEnd) || (s <= itemStart && e >= itemEnd)) {
            				res = false;
            		        break;
            			}
            		}
            	}
			}
        }else{
        	res = false;
        }
		
		return res;
	}
	
	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public boolean isRecItem(EpgEvent event) {
		// true -- this event was reserved for record; false -- this event was not reserved
		boolean res = false;
		// A match needs the program id, event id and frequency all to agree. A null event or an
		// empty list gives false.
		if (null != event && MTEngine.sharedObject().recItemList.size() > 0) {			
			for (RecordItem ri : MTEngine.sharedObject().recItemList) {
				if (ri.getProgId() == event.service_id && ri.getEventId() == event.event_id
						&& ri.getFreqHz() == event.getFreq()) {
					res = true;
					break;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Changes recItem in place. Before FEMModifyRecItem its fields are moved back by
	 * getLocalOffset seconds, and afterwards they are moved forward again. For example, with an
	 * offset of 3600 and a start of 20:30:00, the engine gets 19:30:00 and the item ends at
	 * 20:30:00 again. Out-of-range fields come back normalised by the calendar.
	 */
	public void modifyRecItem(RecordItem recItem) {
		Calendar c_start=new GregorianCalendar(MTEngine.sharedObject().getTimeZone());  
        c_start.set(recItem.getStartYear(), recItem.getStartMonth() - 1, recItem.getStartDay(), 
        		recItem.getStartHour(), recItem.getStartMin(), recItem.getStartSec());
        // getLocalOffset is in seconds, hence the * 1000 to match getTimeInMillis.
        long stime = c_start.getTimeInMillis()-MTEngine.sharedObject().getLocalOffset()*1000;

        c_start.clear();
        c_start.setTimeInMillis(stime);  
        
        Calendar c_end=new GregorianCalendar(MTEngine.sharedObject().getTimeZone());  
        c_end.set(recItem.getEndYear(), recItem.getEndMonth() - 1, recItem.getEndDay(), 
        		recItem.getEndHour(), recItem.getEndMin(), recItem.getEndSec());
        long etime = c_end.getTimeInMillis()-MTEngine.sharedObject().getLocalOffset()*1000;

        c_end.clear();
        c_end.setTimeInMillis(etime);
        // Calendar.MONTH is 0-based, so + 1 gives back the 1-based month that RecordItem stores.
        recItem.inittime(c_start.get(Calendar.YEAR),c_start.get(Calendar.MONTH) + 1, 
        		c_start.get(Calendar.DAY_OF_MONTH), c_start.get(Calendar.HOUR_OF_DAY), 
				c_start.get(Calendar.MINUTE), c_start.get(Calendar.SECOND),  
				c_end.get(Calendar.YEAR), c_end.get(Calendar.MONTH) + 1, 
				c_end.get(Calendar.DAY_OF_MONTH), c_end.get(Calendar.HOUR_OF_DAY), 
				c_end.get(Calendar.MINUTE), c_end.get(Calendar.SECOND));
        
        MTEngine.FEMModifyRecItem(recItem);
        
        c_start.clear();
        // stime plus the offset is the instant the item's fields gave at the start, so the caller
        // sees its own wall-clock values again.
        c_start.setTimeInMillis(stime+MTEngine.sharedObject().getLocalOffset()*1000);  
        
        c_end.clear();
        c_end.setTimeInMillis(etime+MTEngine.sharedObject().getLocalOffset()*1000);
        recItem.inittime(c_start.get(Calendar.YEAR),c_start.get(Calendar.MONTH) + 1, 
        		c_start.get(Calendar.DAY_OF_MONTH), c_start.get(Calendar.HOUR_OF_DAY), 
				c_start.get(Calendar.MINUTE), c_start.get(Calendar.SECOND),  
				c_end.get(Calendar.YEAR), c_end.get(Calendar.MONTH) + 1, 
				c_end.get(Calendar.DAY_OF_MONTH), c_end.get(Calendar.HOUR_OF_DAY), 
				c_end.get(Calendar.MINUTE), c_end.get(Calendar.SECOND));
        
        MTEngine.sharedObject().setRecordingChannelReserved();
	}
	
	/**
	 * checkLowSpace runs first and may show a toast or raise a record status, but it never stops
	 * the add. After the engine call, the same object is stored in the list. The list is then
	 * re-sorted with RecItemComparator, so index 0 is the entry with the smallest
	 * Util.getRecItemStartTime, and that is the entry showConflictDialog reads.
	 */
	public void addRecItem(RecordItem ri) {
		checkLowSpace();
		
		GregorianCalendar gc_s = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		gc_s.set(ri.getStartYear(), ri.getStartMonth() - 1, ri.getStartDay(), 
				ri.getStartHour(), ri.getStartMin(), ri.getStartSec());
		
		GregorianCalendar gc_e = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		gc_e.set(ri.getEndYear(), ri.getEndMonth() - 1, ri.getEndDay(), 
				ri.getEndHour(), ri.getEndMin(), ri.getEndSec());
		
		long mil_s = gc_s.getTimeInMillis();
		long mil_e = gc_e.getTimeInMillis();
		
		// the engine receives the times without the local offset; it is added back afterwards
		mil_s -= (MTEngine.sharedObject().getLocalOffset()*1000);
		mil_e -= (MTEngine.sharedObject().getLocalOffset()*1000);
		
		gc_s.clear();
		gc_s.setTimeInMillis(mil_s);
		
		gc_e.clear();
		gc_e.setTimeInMillis(mil_e);
		
		ri.inittime(gc_s.get(Calendar.YEAR),gc_s.get(Calendar.MONTH) + 1, 
        		gc_s.get(Calendar.DAY_OF_MONTH), gc_s.get(Calendar.HOUR_OF_DAY), 
				gc_s.get(Calendar.MINUTE), gc_s.get(Calendar.SECOND),  
				gc_e.get(Calendar.YEAR), gc_e.get(Calendar.MONTH) + 1, 
				gc_e.get(Calendar.DAY_OF_MONTH), gc_e.get(Calendar.HOUR_OF_DAY), 
				gc_e.get(Calendar.MINUTE), gc_e.get(Calendar.SECOND));
    	MTEngine.FEMAddRecItem(ri);
    	
		// gc_s and gc_e still hold the engine-side instant, so adding the offset back gives the
		// fields the item arrived with.
		mil_s = gc_s.getTimeInMillis();
		mil_e = gc_e.getTimeInMillis();
		
		mil_s += (MTEngine.sharedObject().getLocalOffset()*1000);
		mil_e += (MTEngine.sharedObject().getLocalOffset()*1000);
		
		gc_s.clear();
		gc_s.setTimeInMillis(mil_s);
		
		gc_e.clear();
		gc_e.setTimeInMillis(mil_e);
		
		ri.inittime(gc_s.get(Calendar.YEAR),gc_s.get(Calendar.MONTH) + 1, 
        		gc_s.get(Calendar.DAY_OF_MONTH), gc_s.get(Calendar.HOUR_OF_DAY), 
				gc_s.get(Calendar.MINUTE), gc_s.get(Calendar.SECOND),  
				gc_e.get(Calendar.YEAR), gc_e.get(Calendar.MONTH) + 1, 
				gc_e.get(Calendar.DAY_OF_MONTH), gc_e.get(Calendar.HOUR_OF_DAY), 
				gc_e.get(Calendar.MINUTE), gc_e.get(Calendar.SECOND));
		
    	MTEngine.sharedObject().recItemList.add(ri);
    	
		Collections.sort(MTEngine.sharedObject().recItemList, RecItemComparator.getInstance());
		MTEngine.sharedObject().setRecordingChannelReserved();
	}

	/**
	 * A linear search for the first channel whose network, transport stream and service ids all
	 * match. Returns null when nothing matches or mChInfos is empty.
	 */
	public ChannelInfo getChannelInfo(int networkid, int tsid, int serviceid) {
		if (MTEngine.sharedObject().mChInfos.size()>0) {
			for(Iterator<ChannelInfo> iterator =MTEngine.sharedObject().mChInfos.iterator();
					iterator.hasNext();){
				 ChannelInfo chInfo = iterator.next();
				 if (chInfo.getNetworkid()==networkid&&chInfo.getTsid()==tsid&&
						 chInfo.getServiceid()==serviceid) {
					 return chInfo;
				 }
			} 
		}
		return null;
	}
	
	private boolean recAlertTimerRunning = false;
	/**
	 * recAlertTimerRunning keeps a second timer from being scheduled. The check runs at once and
	 * then every 5000 ms; the Timer hands it to handler's thread, where its toasts can show.
	 */
	public void checkLowSpaceAtRate() {		
		if (!recAlertTimerRunning) {
			recAlertTimer = new Timer();
			recAlertTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							checkLowSpace();
						}
					});
				}
				
			}, new Date(), 5000);
			
			recAlertTimerRunning = true;
		}
	}
	
	/**
	 * FEMGetRecordInfo fills this array. checkLowSpace reads only index 1, compared with 0x04, and
	 * index 3, compared with 300.
	 */
	private int[] recInfo = new int[5];
	/**
	 * While a recording runs (getRecordingRecitemId() > 0), problems go to HandlePBCallBack as
	 * record-status events; otherwise they show as long toasts on the app context. Index 1 not
	 * equal to 0x04 is tested first and gives detach or no-storage. Only when it equals 0x04 can
	 * index 3 below 300 give low space. When both tests pass, nothing is reported. Toasts need a
	 * Looper thread, which is why the timer posts this through handler.
	 */
	public void checkLowSpace() {
		MTEngine.FEMGetRecordInfo(recInfo);
		
		if (MTEngine.sharedObject().getRecordingRecitemId() > 0) {
			if (recInfo[1] != 0x04) {
				MTEngine.HandlePBCallBack(Macro.UIEVENT_RECORD_STATUS, Macro.RECORD_STATUS_DETACH);
			}else if (recInfo[3] < 300) {
				MTEngine.HandlePBCallBack(Macro.UIEVENT_RECORD_STATUS, AppMacro.RECORD_STATUS_LOWSPACE);
			}
		}else {
			Context ct = MTEngine.sharedObject().getAppContext();
			if (recInfo[1] != 0x04) {				
				Toast.makeText(ct, R.string.list_msg_no_storage, Toast.LENGTH_LONG).show();
			}else if (recInfo[3] < 300) { 
				Toast.makeText(ct, R.string.rec_msg_low_space, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private Timer recAlertTimer;
	/**
	 * A cancelled Timer cannot take new tasks, so clearing recAlertTimerRunning lets
	 * checkLowSpaceAtRate build a new one.
	 */
	public void stopRecAlertTimer() {
		if (null != recAlertTimer) {
			recAlertTimer.cancel();
			recAlertTimerRunning = false;
		}
	}
	
	/**
	 * These fields are shared by showConflictDialog, its button listeners, its TimerTask and
	 * handler. A second call replaces them, so every listener and the handler act on the newest
	 * dialog and timer.
	 */
	private Timer conflictTimer;
	private int countdownTicks = 0;
	private Dialog dlg;
	private TextView timerText;
	/**
	 * Only recItemList.get(0) is examined, and an empty list does nothing. If that entry's
	 * network, transport stream and service ids equal those of the displayed channel,
	 * FEMRecConfirm(1) is sent and no dialog appears. Otherwise a non-cancellable dialog shows the
	 * channel and time and counts down. Confirm, or the end of the count, leads to handler message
	 * 0. Cancel stops the timer, drops entry 0 and sends FEMRecConfirm(0).
	 */
	public void showConflictDialog(final Context c) {
		if (MTEngine.sharedObject().recItemList.size() > 0) {
			RecordItem recItem = MTEngine.sharedObject().recItemList.get(0);
			// getDisplayingSvcIndex must be a valid index into displayedChannelList.
			ChannelInfo playingChannel = MTEngine.sharedObject().displayedChannelList.get(
					MTEngine.sharedObject().getDisplayingSvcIndex());
			
			if (recItem.networkId == playingChannel.getNetworkid() 
					&& recItem.tsId == playingChannel.getTsid() 
					&& recItem.getProgId() == playingChannel.getServiceid()) {
				MTEngine.FEMRecConfirm(1);
			}else {
				dlg = new Dialog(c);
				View view = LayoutInflater.from(c).inflate(R.layout.conflict_dialog_layout, null);
		        dlg.setCancelable(false);
		        dlg.setCanceledOnTouchOutside(false);
				dlg.setContentView(view);
				
				
				timerText = (TextView) view.findViewById(R.id.timer_text);
				TextView channelName = (TextView) view.findViewById(R.id.channel_name);
				channelName.setText(recItem.getChannelName());
				
				TextView recordTime = (TextView) view.findViewById(R.id.record_time);
				recordTime.setText(recItem.getRecDateInfo());
				
				Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Acts only while the countdown runs; at countdownTicks == 10 the timer has
						// already sent the confirm message.
						if (countdownTicks < 10) {
							Message msg = new Message();
				    		msg.obj = c;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				});
				
				Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						// Cancelling stops further ticks, so the countdown does not go on to send
						// message 0 for this dialog. countdownTicks returns to 0 so the next
						// dialog counts from the start.
						conflictTimer.cancel();
						countdownTicks = 0;
						dlg.dismiss();
						if (MTEngine.sharedObject().recItemList.size() > 0) {
							// Entry 0 is removed from the local list before the engine is told 0.
							MTEngine.sharedObject().recItemList.remove(0);
						}
						MTEngine.FEMRecConfirm(0);
					}
				});
				
				// The size is set before show: 300 by 350 dp, converted to pixels by Util.dip2px.
				WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
				wl.width = Util.getInstance().dip2px(c, 300);
				wl.height = Util.getInstance().dip2px(c, 350);
				dlg.getWindow().setAttributes(wl);
				dlg.show();
				
				conflictTimer = new Timer();
				// The first tick is immediate. Ticks one to ten raise countdownTicks to 1..10 and
				// show 9 down to 0. The next tick sees 10 and sends message 0, about ten seconds
				// after the dialog appeared.
				conflictTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if (countdownTicks == 10) {
							handler.sendEmptyMessage(0);
						}else {
							countdownTicks++;
							handler.sendEmptyMessage(1);
						}
					}
				}, new Date(), 1000);
			}
		}	
	}
	
	/**
	 * TimerTask.run runs on the Timer's own thread. So the tasks send messages here instead of
	 * touching the dialog views themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// dlg and conflictTimer must already be set by showConflictDialog when message 0
				// arrives. Both the Confirm button and the timer's last tick send it.
				dlg.dismiss();
				
				conflictTimer.cancel();
				MTEngine.FEMRecConfirm(1);
				// countdownTicks is reset so the next dialog starts a full count.
				countdownTicks = 0;
				MTEngine.PHStop();
				break;
			case 1:
				// For example, countdownTicks 3 gives "(7 )", with the space kept before the
				// parenthesis.
				timerText.setText("(" + (10 - countdownTicks) + " )");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The engine is called first, then the first list entry with a matching id is removed. An id
	 * not in the list leaves the list unchanged. The loop breaks right after remove, so the shift
	 * of later indexes does no harm.
	 */
	public void removeRecItem(int recId) {
		MTEngine.FEMRemoveRecItem(recId);
		
		int size = MTEngine.sharedObject().recItemList.size();
		for (int i = 0; i < size; i++) {
			RecordItem ri = MTEngine.sharedObject().recItemList.get(i);
			if (ri.getRecitemId() == recId) {
				MTEngine.sharedObject().recItemList.remove(i);
				break;
			}
		}
		MTEngine.sharedObject().setRecordingChannelReserved();
	}
	
	/**
	 * Both are rebuilt on every getDateInfo and getTimeInfo call, and they keep only the formatter
	 * and calendar from the last call.
	 */
	private DateFormat dateFormat;
	private GregorianCalendar greCal;
	/**
	 * A MEDIUM date with no time, in the engine time zone. iMonth is 0-based, as in dateFormat.
	 */
	public String getDateInfo(int iYear, int iMonth, int iDay, 
			int iHour, int iMin, int iSec) {
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		
        greCal = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
	    
        greCal.set(iYear, iMonth, iDay, iHour, iMin, iSec);
		    
        dateFormat.setTimeZone(MTEngine.sharedObject().getTimeZone());

		return dateFormat.format(greCal.getTime());
	}
	
	/**
	 * SHORT time only, so the same text as dateFormat(..., false). iMonth is 0-based.
	 */
	public String getTimeInfo(int iYear, int iMonth, int iDay, 
			int iHour, int iMin, int iSec) {
		dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	    
        greCal = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
	    
        greCal.set(iYear, iMonth, iDay, iHour, iMin, iSec);

        dateFormat.setTimeZone(MTEngine.sharedObject().getTimeZone());
        
		return dateFormat.format(greCal.getTime());
	}
	
	/**
	 * Shows the alert, and returns true, only while a recording is in progress
	 * (getRecordingRecitemIndex() >= 0). Any earlier alert still on screen is dismissed first, so
	 * this class shows at most one. The single button removes the running entry in the engine and
	 * then re-browses, which clears and rebuilds recItemList.
	 */
	public boolean recordExceptionAlert(final Context ct, final int strId) {
		boolean result = false;
		if (MTEngine.sharedObject().getRecordingRecitemIndex() >= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ct);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.alert);
			builder.setMessage(strId);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rec_item_terminate,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index is read when the button is pressed, not when the alert was built,
					// so it points into the list as it stands then.
					MTEngine.FEMRemoveRecItem(MTEngine.sharedObject().recItemList.get(
							MTEngine.sharedObject().getRecordingRecitemIndex()).getRecitemId());
					RecUtil.getInstance().browseRecItem();
				}
			});
			
	        if (null != alertDlg && alertDlg.isShowing()) {
	        	alertDlg.dismiss();
			}
	        
			alertDlg = builder.create();
			alertDlg.show();
			result = true;
		}
		
		return result;
	}
	
	private AlertDialog alertDlg;
	public void dismissRecExceptionAlert() {
		if (null != alertDlg && alertDlg.isShowing()) {
        	alertDlg.dismiss();
		}
	} 
	
	/**
	 * False when no alert has been built yet.
	 */
	public boolean isRecordExceptionAlertShow() {
		boolean result = false;
		if (null != alertDlg) {
			result = alertDlg.isShowing();
		}
		return result;
	}
}
