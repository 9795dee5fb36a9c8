/*
 * Plain record with public fields that the constructor sets; state and ap_sta are single chars,
 * not enums.
 */
package com.obvofen.phware;

/**
 * A box found by discovery: its address, its SSID, its state ('I' free) and AP/station flag.
 */
public class type_devices {
	public String ip;
	public String ssid;
	public char state;
	public char ap_sta;

	public type_devices(String ip, String ssid, char state, char ap_sta) {
		this.ip = ip;
		this.ssid = ssid;
		this.state = state;
		this.ap_sta = ap_sta;
	}
}
