/*
 * Serializable record of one service: name, logo, type, network, transport-stream and service ids,
 * channel number, frequency, bandwidth and PID list, plus the delete-mode and selection flags that
 * the channel list adapter reads. The three ids make up both the hex triplet string and the
 * sameness test.
 */
package com.obvofen.rootview1;

import com.obvofen.epg.EpgEvent;

import java.io.Serializable;
import java.util.ArrayList;

public  class ChannelInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String channelName;
	private int logoId;
	private int svc;
	private short networkid;
    private short tsid;
    private int serviceid;
    private short lcn;
    private long fre;
    private int bw;
    private int[] pidList;
    /**
     * Starts empty, and getPFList returns this same list, so callers add and read events on it
     * directly.
     */
    private ArrayList<EpgEvent> pfList=new ArrayList<EpgEvent>();
    public ArrayList<EpgEvent> getPFList(){return pfList;};
    /**
	 * 节目名称
	 * @return
	 */
	public String getChannelname() {
		return channelName;
	}
	public void setChannelname(String channelname) {
		channelName = channelname;
	}
	
	/**
	 * 业务类型
	 * @return
	 */
	public int getSvc() {
		return svc;
	}
	public void setSvc(int svc) {
		this.svc = svc;
	}
	
	/**
	 * 网络ID
	 * @return
	 */
	public short getNetworkid() {
		return networkid;
	}
	public void setNetworkid(short networkid) {
		this.networkid = networkid;
	}
	/**
     * 频点ID
     * @return
     */
	public short getTsid() {
		return tsid;
	}
	public void setTsid(short tsid) {
		this.tsid = tsid;
	}
	 /**
     * 节目ID
     * @return
     */
	public int getServiceid() {
		return serviceid;
	}
	public void setServiceid(int serviceid) {
		this.serviceid = serviceid;
	}
	/**
     * 频道号
     * @return
     */
	public short getLCN() {
		return lcn;
	}
	public void setLCN(short lcn) {
		this.lcn = lcn;
	}
    /**
     * 频率
     * @return
     */
	public long getFre() {
		return fre;
	}
	public void setFre(long fre) {
		this.fre = fre;
	}
	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	/**
     * PID列表
     * @return
     */
	public int[] getPidList() {
		return pidList;
	}
 
	public int getLogoId() {
		return logoId;
	}
	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}
	/**
	 * Widens each short to int, so negative shorts stay negative, then appends five fixed values;
	 * a 3-item list gives 8 slots, with slots 3 to 7 fixed. A null list leaves any earlier array
	 * in place, and getPidList is null until a non-null list is set.
	 */
	public void setPidList(short[] list){
		if(null==list) return;
		pidList=new int[list.length+5];
		int i=0;
		for(i=0;i<pidList.length-5;i++){
			pidList[i]=list[i];
		}
		pidList[i+0]=0;
		pidList[i+1]=0x10;
		pidList[i+2]=0x11;
		pidList[i+3]=0x12;
		pidList[i+4]=0x14;
	}
	/**
     * ID三元组(网络ID＋频率ID＋节目ID)
     * @return
     */
	public String getTripletID(){
		// Each id takes at least four upper-case hex digits: networkid 1, tsid 2, serviceid 0x1F
		// give 00010002001F. A serviceid above 0xFFFF prints more digits.
		return String.format("%04X%04X%04X", networkid,tsid,serviceid) ;
	}
    private boolean selected=false;
    private boolean deleteState=false;
    //是否选中
    public boolean isSelected(){
    	return selected;
    }
    public void setSelected(boolean flag){
    	selected=flag;
    };
    public boolean isDeleteState(){
    	return deleteState;
    }
    public void setDeleteState(boolean flag){
    	 deleteState=flag;
    }
    
    /**
	 * 判断两个节目是否相同
	 * @param channelInfo ChannelInfo 对象。
	 * @return  节目相同。
	 */
	public boolean isSameChannel(ChannelInfo channelInfo) 
	{
		// Name, frequency and all other fields are ignored; only the three ids decide.
		if (channelInfo == null) return false;
		return ((channelInfo.getNetworkid() == this.networkid) && (channelInfo.getTsid() == tsid) && (channelInfo.getServiceid() == serviceid));
	}

}
