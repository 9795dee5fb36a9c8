/*
 * Serializable holder for one recorded file on the remote side. It keeps the file's path, channel
 * and display names, size, length, first timestamp, program id and recording date, plus the
 * selected and deleteState flags used by the list screens. The fields are filled through the
 * constructor and two init methods, and the getters turn them into display text.
 */
package com.obvofen.record;

import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

public class RemoteFile implements Serializable
{
	int program_id;
	String file_path;
	double file_size;
	int file_length;
	int first_timestamp;

	int rec_year;
	int rec_month;
	int rec_day;
	int rec_hour;
	int rec_min;
	int rec_sec;

	public String channel_name;
	String disp_label;

	private GregorianCalendar gc;

	private boolean selected = false;
	private boolean deleteState = false;

	public RemoteFile(String fpath, String chname, String disname)
	{
		file_path = fpath;
		channel_name = chname;
		disp_label = disname;
	}

	/**
	 * Month is 1-based here; getRecordDate subtracts one for GregorianCalendar.
	 */
	public void initrectime(int y, int m, int d, int h, int min, int s)
	{
		rec_year = y;
		rec_month = m;
		rec_day = d;
		rec_hour = h;
		rec_min = min;
		rec_sec = s;
	}

	public void initrecparm(int fs, int fstamp, int flen, int pid)
	{
		// The int size is widened to double and, as convertFileSize reads it, counts kilobytes.
		file_size = fs;
		first_timestamp = fstamp;
		file_length = flen;
		program_id = pid;
	}

	public int getFirstTimeStamp()
	{
		return first_timestamp;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDeleteState() {
		return deleteState;
	}

	public void setDeleteState(boolean deleteState) {
		this.deleteState = deleteState;
	}

	public int getprogid() { return program_id; }

	public String getfilepath() {return file_path; }

	public String getdisplabel() {return disp_label; }

	public String getchname() {return channel_name; }

	/**
	 * Builds the recorded time in the engine's time zone and adds the engine's local offset
	 * multiplied by 1000, so the offset is taken as seconds. It then formats the result with a
	 * short date and a medium time in the same zone, so an offset of 3600 shows the time one hour
	 * later. Each call replaces gc with a new calendar.
	 */
	public String getRecordDate() {
		gc = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
		gc.set(rec_year, rec_month - 1, rec_day, rec_hour, rec_min, rec_sec);
		
		long mil = gc.getTimeInMillis() + MTEngine.sharedObject().getLocalOffset() * 1000;
		gc.clear();
		gc.setTimeInMillis(mil);
		DateFormat dfdt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		dfdt.setTimeZone(MTEngine.sharedObject().getTimeZone());
		return dfdt.format(gc.getTime());
	}
	
	/**
	 * Combines the size with the duration, which is added only when the length is positive. For
	 * example, size 1536 and length 0 give "Size:1.5MB".
	 */
	public String getRecordFileInfo() {
		StringBuilder sb = new StringBuilder();
		convertFileSize(file_size, sb);
		convertVideoLen(file_length, sb);
		
		return sb.toString();
	}
	
	// fileSize is in KB
	private void convertFileSize(double fileSize, StringBuilder sb) {
		sb.append("Size:");
		// The pattern "#.0" keeps one decimal and drops a zero integer part. So 2097152 gives
		// "2.0GB", 512 gives "512.0KB" and 0.5 gives ".5KB", while a size of zero or below prints
		// as "0KB".
		DecimalFormat df = new DecimalFormat("#.0");
		if (fileSize >= 1048576.0) {
			sb.append(df.format(fileSize / 1048576.0));
			sb.append("GB");
		} else if (fileSize >= 1024.0){
			sb.append(df.format(fileSize / 1024.0));
			sb.append("MB");
		} else {
			if (fileSize > 0)
				sb.append(df.format(fileSize));
			else
				sb.append(0);
			sb.append("KB");
		}
	}
	
	private void convertVideoLen(int videoLen, StringBuilder sb) {
		if (videoLen > 0) {
			sb.append(",  Duration:");
			sb.append(Util.getInstance().formatVideoTime(videoLen));
		}
	}

	public int getfilelen() {return file_length;}
	public double getfilesize() {return file_size;}
}
