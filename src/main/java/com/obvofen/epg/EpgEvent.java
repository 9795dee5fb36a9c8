/*
 * Holds one guide event, identified by its network_id, ts_id, service_id and event_id values. The
 * start and end times are epoch milliseconds, which the adapter feeds to calendars and compares
 * with the current time.
 */
package com.obvofen.epg;

public class EpgEvent {
	public int network_id;
	public int ts_id;
	public int service_id;
	public int version;
	public int event_id;
	public int free_ca;
	public long epg_start;
	public long epg_end;
	public String event_nameStr;
	public String textStr;
	public String code;
	/**
	 * Not set by the constructor, so it reads 0 until setFreq is called.
	 */
	private int freq;
	
	public EpgEvent(int network_id, int ts_id, int service_id, int version,
			int event_id, int free_ca, long epg_start, long epg_end,
			String event_nameStr, String textStr, String code) 
	{
		this.network_id = network_id;
		this.ts_id = ts_id;
		this.service_id = service_id;
		this.version = version;
		this.event_id = event_id;
		this.free_ca = free_ca;
		this.epg_start = epg_start;
		this.epg_end = epg_end;
		this.event_nameStr = event_nameStr;
		this.textStr = textStr;
		this.code = code;
	}
	public void setFreq(int freq){
		this.freq = freq;
	}
	public int getFreq()
	{
		return freq;
	}
}
