/*
 * Holds one scheduled recording. Start and end are kept as separate year, month, day, hour, minute
 * and second ints, with 1-based months. The item also carries the engine's item id, tuning and
 * stream data (frequency, bw, network and transport stream ids, program id, event id, pid count
 * and pid list), two display strings and two UI flags. RecUtil rewrites the time fields through
 * inittime when it adds or modifies items, and reads them when it validates times. The text
 * getters pass them to RecUtil.dateFormat with the month turned 0-based.
 */
package com.obvofen.record;

import java.io.Serializable;

public class RecordItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int version = 4;
	private int start_year = 0;
	private int start_month = 0;
	private int start_day = 0;
	private int start_hour = 0;
	private int start_min = 0;
	private int start_sec = 0;
	
	private int end_year = 0;
	private int end_month = 0;
	private int end_day = 0;
	private int end_hour = 0;
	private int end_min = 0;
	private int end_sec = 0;
	
	private int recitem_id = 0;
	
	private int freqHz = 0;
	/**
	 * networkId and tsId are read directly by RecUtil.showConflictDialog.
	 */
	public int bw = 0;
	public int networkId = 0;
	public int tsId = 0;
	/**
	 * initparm and setPidlist store the array by reference, and getPidList returns it as is, so
	 * callers share it. npid is kept apart and is never checked against its length.
	 */
	private int[] pidlist;
	
	private int prog_id =0;
	private int event_id =0;
	private int npid = 0;
	
	/**
	 * These are UI flags only; RecUtil does not read them.
	 */
	private boolean selected = false;
	private boolean deleteState = false;
	private String dispname;
	private String channelname;
	
	public RecordItem(String disp, String chname) {
		this.dispname = disp;
		this.channelname = chname;
	}

	public boolean isDeleteState() {
		return deleteState;
	}

	public void setDeleteState(boolean deleteState) {
		this.deleteState = deleteState;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Resets every numeric field and both strings. version, pidlist, selected and deleteState keep
	 * their values.
	 */
	public void initrecorditem(){
		start_year = 0;
	    start_month = 0;
		start_day = 0;
		start_hour = 0;
		start_min =0;
		start_sec = 0;
		
		end_year = 0;
		end_month = 0;
		end_day = 0;
		end_hour = 0;
		end_min =0;
		end_sec = 0;
		
	    recitem_id = 0;
		freqHz = 0;
		bw = 0;
		prog_id =0;
		event_id =0;
		npid = 0;
		networkId = 0;
		tsId = 0;
		
		channelname = null;
		dispname = null;
  	}
	
	public void initstring(String d, String c){
		this.dispname = d;
		this.channelname = c;		
  	}
	
	/**
	 * Sets all twelve time fields with no range check and no check that start precedes end. Months
	 * are 1-based here, so RecUtil passes Calendar.MONTH + 1.
	 */
	public void inittime(int iyear, int imonth, int iday, int sh, int sm, int ss, 
		                 int tyear, int tmonth, int tday, int eh, int em, int es){

		    start_year = iyear;
			start_month = imonth;
		    start_day = iday;
			start_hour = sh;
			start_min =sm;
			start_sec = ss;
			
			end_year = tyear;
			end_month = tmonth;
		    end_day = tday;
			end_hour = eh;
			end_min =em;
			end_sec = es;

  	}
	
	/**
	 * The start shows date and time, the end shows time only, joined by " - ". An end on a later
	 * day therefore shows no date. Months go back to 0-based with - 1.
	 */
	public String getRecDateInfo() {
		RecUtil ru = RecUtil.getInstance();
		String startDate = ru.dateFormat(start_year, start_month-1, start_day, 
				start_hour, start_min, start_sec,true);
		String endDate = ru.dateFormat(end_year, end_month-1, end_day, 
				end_hour, end_min, end_sec,false);
		return (startDate+" - "+endDate);
	}
	
	/**
	 * Time of day only, in the engine time zone. The month is made 0-based as dateFormat needs.
	 */
	public String getStartTimeInfo() {
		RecUtil ru = RecUtil.getInstance();
		return ru.dateFormat(start_year, start_month-1, start_day, 
				start_hour, start_min, start_sec,false);
	}
	
	public String getEndTimeInfo() {
		RecUtil ru = RecUtil.getInstance();
		return ru.dateFormat(end_year, end_month-1, end_day, 
				end_hour, end_min, end_sec,false);
	}
	
	/**
	 * Sets the engine id and the tuning and stream data; times and strings are left untouched. The
	 * parameter prog_id hides the field of that name, hence this.prog_id.
	 */
	public void initparm(int recid,int fre, int b, int prog_id, int event, int npid, int[] plist, int networkId, int tsId){
		
		this.recitem_id = recid;
		this.freqHz = fre;
		this.bw = b;
		this.prog_id = prog_id;
		this.event_id = event;
		this.npid = npid;
		this.pidlist = plist;
		this.networkId = networkId;
		this.tsId = tsId;		
    }

	public int getRecitemId(){
		return this.recitem_id;
	}
	
	public int getProgId(){
		return this.prog_id;
	}
	
	public void setProgId(int progid){
		this.prog_id = progid;
	}
	
	public int getEventId(){
		return this.event_id;
	}
	
	public int getNpid(){
		return this.npid;
	}    
	
	public int[] getPidList(){
		return this.pidlist;
	} 
	
	public String getDispName(){
		return this.dispname;
	}
	
	public String getChannelName(){
		return this.channelname;
	}
	
	public int getStartYear(){
		return this.start_year;
	}
	
	public int getStartMonth(){
		return this.start_month;
	}
	
	public int getStartDay(){
		return this.start_day;
	}
	
	public int getStartHour(){
		return this.start_hour;
	}
	
	public int getStartMin(){
		return this.start_min;
	}

	public int getStartSec(){
		return this.start_sec;
	}
	
	public int getEndYear(){
		return this.end_year;
	}
	
	public int getEndMonth(){
		return this.end_month;
	}
	
	public int getEndDay(){
		return this.end_day;
	}
	
	public int getEndHour(){
		return this.end_hour;
	}
	
	public int getEndMin(){
		return this.end_min;
	}

	public int getEndSec(){
		return this.end_sec;
	}

	public void setStartYear(int start_year) {
		this.start_year = start_year;
	}

	public void setStartMonth(int start_month) {
		this.start_month = start_month;
	}

	public void setStartDay(int start_day) {
		this.start_day = start_day;
	}

	public void setStartHour(int start_hour) {
		this.start_hour = start_hour;
	}

	public void setStartMin(int start_min) {
		this.start_min = start_min;
	}

	public void setStartSec(int start_sec) {
		this.start_sec = start_sec;
	}

	public void setEndYear(int end_year) {
		this.end_year = end_year;
	}

	public void setEndMonth(int end_month) {
		this.end_month = end_month;
	}

	public void setEndDay(int end_day) {
		this.end_day = end_day;
	}

	public void setEndHour(int end_hour) {
		this.end_hour = end_hour;
	}

	public void setEndMin(int end_min) {
		this.end_min = end_min;
	}

	public void setEndSec(int end_sec) {
		this.end_sec = end_sec;
	}

	public int getFreqHz() {
		return freqHz;
	}

	public void setFreqHz(int freqHz) {
		this.freqHz = freqHz;
	}

	public void setBw(int bw) {
		this.bw = bw;
	}

	public void setNpid(int npid) {
		this.npid = npid;
	}

	public void setPidlist(int[] pidlist) {
		this.pidlist = pidlist;
	}

	public void setChannelName(String channelname) {
		this.channelname = channelname;
	}

	public void setDispName(String dispname) {
		this.dispname = dispname;
	}

}
