/*
 * Shows the channel list kept in the shared engine object, lets the user search it, enter a delete
 * mode to hide chosen channels, and tap a row to open VideoPlayer and play that channel. While no
 * device is connected, a non-cancelable connecting dialog is shown and Wi-Fi device discovery is
 * started. Discovery, connection, recording and battery news arrive as bundles through two
 * broadcast listeners that live from onStart to onStop. TryConnectDevice picks a target from the
 * discovered list, connectdevice starts a link and sets a retry budget in conn_count, and
 * deviceConnectComplete either loads services or spends that budget. The per-channel delete flag
 * and searchResultShowing decide which list the adapter shows and what a row tap does.
 */
package com.obvofen.rootview1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.util.Convert;
import com.obvofen.wifimanager.WifiManagement;

import java.util.ArrayList;

/**
 * Handles clicks on the delete button and on the retry and Wi-Fi settings buttons of the
 * connecting dialog in one onClick.
 */
public class RootView extends Activity implements View.OnClickListener{

	private ListView chLstView;
	private ChannelListAdapter chAdapter;
	/**
	 * Cleared on the first UIEVENT_RECITEMS_DONE, so launch auto-play runs at most once per
	 * activity instance.
	 */
	private boolean autoPlayFlag = true;
	/**
	 * Count of rows checked in delete mode; row taps raise and lower it, initDelChannelView resets
	 * it, and the delete confirmation appears only while it is above zero.
	 */
	private int selectCount = 0;
	private ImageButton btnDeleteItem;
	//variables for wifi connection failure info
	private TextView initTxtView;
	private ImageView buttonToSetting;
	private ImageView buttonRetryFinder;
	private TextView tip_3,tip_4,tip_5;
	private Dialog connectingDialog;
	/**
	 * Zero until the first low-battery toast of a low spell; reset when a report leaves the 1..20
	 * range.
	 */
	private int batteryWarnCount = 0;	
	private BroadCastListener uiEventListener;
	private BroadCastListener deviceInfoListener;
	private long lastBatteryWarnTime;
	private ProgressBar connDevice;
	/**
	 * True while the adapter shows serviceSearchResult, so row positions then index the search
	 * result rather than displayedChannelList.
	 */
	private boolean searchResultShowing = false;
	/**
	 * This phone's Wi-Fi address in dotted form, set by startDeviceFinder; TryConnectDevice reads
	 * it, so discovery has to run first.
	 */
	private String ipAddress_S;
	/**
	 * Connection retries still allowed: 0 for the fixed fallback address, 2 for a discovered
	 * device, 3 after success.
	 */
	private int conn_count = 0;
	/**
	 * Address of the last chosen device, reused by retries and by onDeviceConnectLost.
	 */
	private String ipAddress_tar;
	/**
	 * Set to 1 once the link has been lost, so the next successful connect resumes the displayed
	 * service instead of browsing recordings.
	 */
	private int retryconn = 0;
	private SearchEditText searchEditText;
	private InputMethodManager imm;//hides the software keyboard
	private int lastClickPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.rootview);
		// Adds this activity to the engine's activityList.
		MTEngine.sharedObject().activityList.add(this);
		// initView has to run first, because initChannelList uses chLstView and initView looks it
		// up.
		initView();
		initChannelList();
	}
	
	private void initChannelList(){
		// The adapter starts on the shared displayed list itself; setChlistDataSource later swaps
		// it to the search result and back.
		chAdapter = new ChannelListAdapter(MTEngine.sharedObject().displayedChannelList,this);
		chLstView.setAdapter(chAdapter);
		chLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private long lastBlockedTapTime;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Delete mode is read from the first entry's flag; initDelChannelView sets or
				// clears it on every entry together.
				if(MTEngine.sharedObject().displayedChannelList.get(0).isDeleteState()){//delete state
					
					// Entering delete mode closes the search and the Enter key leaves delete mode
					// before searching, so here arg3 indexes displayedChannelList.
					ChannelListViewHolder vh = (ChannelListViewHolder)arg1.getTag();
					vh.checkBox.toggle();
					if(vh.checkBox.isChecked()){
						selectCount++;
						MTEngine.sharedObject().displayedChannelList.get((int)arg3).setSelected(true);
					}else{
						selectCount--;
						MTEngine.sharedObject().displayedChannelList.get((int)arg3).setSelected(false);
					}
					
				}else{//none delete state
					//judge if it is recording
					// A search result's row is compared by its position in the displayed list.
					long shown = searchResultShowing ? MTEngine.sharedObject().displayedChannelList.indexOf(MTEngine.sharedObject().serviceSearchResult.get((int)arg3)) : arg3;
					// While a recording runs (display index 0 or more), only the recording channel
					// can be opened; a tap on any other row is blocked.
					if(MTEngine.sharedObject().getRecordingChlsDisplayIndex() >= 0 
							&& shown != MTEngine.sharedObject().getRecordingChlsDisplayIndex()){
						// Blocked taps show the toast only if more than 3000 ms have passed since
						// the previous blocked tap, or if the row differs. lastBlockedTapTime is
						// refreshed on every blocked tap, so taps on one row at 0 s, 2 s and 4 s show
						// it once.
						if((System.currentTimeMillis()-lastBlockedTapTime)>3000 ||lastClickPos!=arg2){
							RecUtil.getInstance().showToast(RootView.this,getResources().getString(R.string.scan_recording));
						}
						lastBlockedTapTime = System.currentTimeMillis();
						lastClickPos = arg2;
						return;
					}
					int i = (int)arg3;
					// With no link, an error alert is shown and nothing is played.
					if(!MTEngine.sharedObject().isConnect()){
			    		Util.getInstance().errorAlert(RootView.this, R.string.devconn_connect_lost);
			    	}else{
			    		//map the search result position to the displayed list position
			    		if(searchResultShowing){
			    			// The chosen search entry is mapped to its index in the full list, and
			    			// the search view is closed so the list returns to every channel.
			    			ChannelInfo chosen = MTEngine.sharedObject().serviceSearchResult.get(i);
			    			i = MTEngine.sharedObject().displayedChannelList.indexOf(chosen);
			    			searchResultShowing = false;
			    			setChlistDataSource();
			    		}
			    		// Playback is stopped only when switching to a different service; tapping
			    		// the one already displayed keeps its stream.
			    		if(i!=MTEngine.sharedObject().getDisplayingSvcIndex()){
			    			MTEngine.PHStop();
			    		}
			    		MTEngine.sharedObject().setIndexOffset(0);
				        Intent intent= new Intent(RootView.this, VideoPlayer.class);
				        startActivity(intent);
				        Util.getInstance().play(AppMacro.PLAY_TYPE_CHANNEL, i);
			    	}
				}
			}
		});
	}
	
	/**
	 * Shows the search result, or when leaving search clears the search text and result list and
	 * shows the full list again.
	 */
	private void setChlistDataSource(){
		if(chAdapter != null){
			if(searchResultShowing){
				chAdapter.setDataSource(MTEngine.sharedObject().serviceSearchResult);
			}else{
				searchEditText.setText(null);
				MTEngine.sharedObject().serviceSearchResult.clear();
				chAdapter.setDataSource(MTEngine.sharedObject().displayedChannelList);
			}
			chAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Paired with the unregister calls in onStop, so broadcasts only reach this activity while
		// it is started; new listener objects are made on each start.
		registerListener();
	}
	
	@Override
	protected void onResume(){
		// Any leftover connecting dialog is dismissed. Each resume while disconnected then builds
		// a new one, in place of the last, and starts a new discovery.
		if(connectingDialog!=null&&connectingDialog.isShowing()){
			connectingDialog.dismiss();
		}
		if(!MTEngine.sharedObject().isConnect()){
			startDialog();
			startDeviceFinder();
		}
		if(chAdapter!=null)	{
			//refresh the adapter data.
			chAdapter.notifyDataSetInvalidated();
		}
		if(searchEditText.hasFocus()){
			searchEditText.clearFocus();
		}
			
		
		super.onResume();
	}

	/**
	 * When the status text is the occupied message, tips are hidden and both buttons shown
	 * whatever v is; otherwise v applies to tips and buttons and the progress bar takes the
	 * opposite state.
	 */
	private void setWifiConnOpInfoVisibility(int v){
		if(initTxtView.getText().equals(getString(R.string.devconn_occupied_full))){
			tip_3.setVisibility(View.GONE);
			tip_4.setVisibility(View.GONE);
			tip_5.setVisibility(View.GONE);
			buttonToSetting.setVisibility(View.VISIBLE);
			buttonRetryFinder.setVisibility(View.VISIBLE);
			connDevice.setVisibility(View.INVISIBLE);
		} else {
			tip_3.setVisibility(v);
			tip_4.setVisibility(v);
			tip_5.setVisibility(v);
			if(v==View.VISIBLE){
				// The current-network line is shown only when the SSID is non-null and non-empty;
				// otherwise tip_4 is hidden.
				String SSID = WifiManagement.getWifiSSID();
				if(SSID!=null&&!SSID.equals(""))	tip_4.setText(getResources().getString(R.string.devconn_cur_connection_ssid)+ " " + SSID);
				else tip_4.setVisibility(View.GONE);
				
				connDevice.setVisibility(View.INVISIBLE);
			}else{
				connDevice.setVisibility(View.VISIBLE);
			}
			buttonToSetting.setVisibility(v);
			buttonRetryFinder.setVisibility(v);
		}
	}
	
	@Override
	protected void onStop() {
		Log.i("DEBUG", "RootView onStop()");
		MyAPP.unRegister(uiEventListener);
		MyAPP.unRegister(deviceInfoListener);
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The size check guards get(0). Back first leaves delete mode; only outside it does Back
		// end the app, and the key is consumed both times.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// check here whether the delete state is set or not.
			// if yes, do dismiss the delete state and cancel the deletion.
			if(MTEngine.sharedObject().displayedChannelList.size()>0
					&& MTEngine.sharedObject().displayedChannelList.get(0).isDeleteState()){
				initDelChannelView(View.GONE);
			}else{
				MyAPP.terminate();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		btnDeleteItem = (ImageButton)findViewById(R.id.btn_item_delete);
		btnDeleteItem.setOnClickListener(this);
		chLstView = (ListView) findViewById(R.id.chlstview);
		
		//programme list search
		searchEditText = (SearchEditText)findViewById(R.id.search_edittext);
		// On Enter key release the keyboard is hidden, delete mode is left, and the trimmed text
		// is searched.
		searchEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					//hide software keyboard
					imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);// 强制隐藏键盘
					if(MTEngine.sharedObject().displayedChannelList.size()>0
							&& MTEngine.sharedObject().displayedChannelList.get(0).isDeleteState()){
						initDelChannelView(View.GONE);
					}
					searchWithKey(searchEditText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * The shared result list is cleared first. A null or empty key closes the search view, which
	 * also clears the text. Example: key "bbc" becomes "BBC" and matches a channel named "BBC
	 * One"; key "10" matches LCN 101.
	 */
	private void searchWithKey(String key){
		ArrayList<ChannelInfo> channelList = MTEngine.sharedObject().displayedChannelList;
		ArrayList<ChannelInfo> searchResult = MTEngine.sharedObject().serviceSearchResult;
		searchResult.clear();
		if(key!=null&&!key.equals("")&&channelList != null){
			key = key.toUpperCase();
			for(ChannelInfo chinfo: channelList){
				if(match(key,chinfo)){
					searchResult.add(chinfo);
				}
			}
			searchResultShowing = true;
			setChlistDataSource();
		}else{
			searchResultShowing = false;
			setChlistDataSource();
		}
		
	}
	
	/**
	 * Compares the LCN as a string first, then the name, both upper-cased, by substring.
	 * String.valueOf never yields null, so the LCN is always checked; a null entry gives false.
	 */
	private boolean match(String key, ChannelInfo chinfo) {
		//only query by name or lcn
		if(chinfo!=null){
			String lcn = String.valueOf(chinfo.getLCN());
			String name = chinfo.getChannelname();
			boolean containsStr;
			if(lcn != null){ 
				lcn = lcn.toUpperCase();
				containsStr = containsStr(lcn,key);
				if(containsStr) return containsStr;
			}
			if(name!=null){
				name = name.toUpperCase();
				return containsStr(name,key);
			}
		}
		return false;
	}
	/**
	 * 注：str1应该是较长的data,如本例中的chanel list中获取到的。
	 * 	  str2 是较短的参数，如本例中用户在search框中输入的关键字。
	 * @param str1
	 * @param str2
	 * @return 如果str1包含了str2，则返回true，否则返回是false。
	 */
	private boolean containsStr(String str1, String str2) {
		// searchWithKey never passes an empty key here, since it closes the search for that case.
		return str1.contains(str2);
	}
	//no wifi connection panel
	private void startDialog(){
		// Each call inflates fresh views and reassigns the status, tip, button and progress
		// fields, so later calls act on the newest dialog.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View startview = inflater.inflate(R.layout.startview, null);
		initTxtView = (TextView)startview.findViewById(R.id.inittxtview);
		buttonToSetting =(ImageView) startview.findViewById(R.id.button_to_setting);
		buttonToSetting.setOnClickListener(this);
		
		buttonRetryFinder =(ImageView) startview.findViewById(R.id.button_retry_finder);
		buttonRetryFinder.setOnClickListener(this);
		tip_3 = (TextView)startview.findViewById(R.id.tip_3);
		tip_4 = (TextView)startview.findViewById(R.id.tip_4);
		tip_5 = (TextView)startview.findViewById(R.id.tip_5);
		connDevice = (ProgressBar)startview.findViewById(R.id.connDevi);
		// startDeviceFinder replaces this text right after when called from onResume.
		initTxtView.setText(initTxtView.getText() + "...");
		connectingDialog = new Dialog(this,R.style.Transparent);
		connectingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		connectingDialog.setContentView(startview);
		
		// The dialog cannot be cancelled; the key listener below ends the whole app when Back is
		// released.
		connectingDialog.setCancelable(false);
		
		connectingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					MyAPP.terminate();
					flag = true;
				}
				return flag;
			}
		});
		
		connectingDialog.show();
		
	}
	
	/**
	 * Clears the found devices, shows the searching status with the progress bar, and starts
	 * discovery from this phone's address. Both callers ignore the returned code; results arrive
	 * later as UIEVENT_DEVICE_DISCOVERY_DONE.
	 */
	private int startDeviceFinder(){
		MTEngine.sharedObject().devicelist.clear();
		initTxtView.setText(R.string.devconn_dev_find);
		connDevice.setVisibility(View.VISIBLE);
		setWifiConnOpInfoVisibility(View.GONE);
		
		int ipAddress = WifiManagement.getIpAddress();
		ipAddress_S = Convert.intToIp(ipAddress);
		long ret = MTEngine.FEMDiscoverDevice(ipAddress_S);
		if(ret<0){	
			return -1;
		}else {
			return 0;
		}
	}
	
	/**
	 * Dispatches engine UI events by EventID with an optional param; a null bundle is ignored.
	 */
	private void onUIEventListener(Bundle b){
		if(b==null) return;
		int EventID = b.getInt("EventID");
		int param = b.getInt("param");
		
		switch (EventID) {
		case Macro.UIEVENT_STATE_TUNING:
			if(chAdapter != null){
				chAdapter.notifyDataSetInvalidated();
			}
			break;
		case Macro.UIEVENT_CONN_COMPLETE:
			deviceConnectComplete(param);
			break;
		case Macro.UIEVENT_CONN_LOST:
			onDeviceConnectLost();
			break;
		case Macro.UIEVENT_RECITEMS_DONE:
			if (chAdapter != null) {
				chAdapter.notifyDataSetChanged();
				chAdapter.notifyDataSetInvalidated();
			}
			if(autoPlayFlag){
				autoPlayFlag = false;
				Util.getInstance().autoPlay(this, AppMacro.AUTOPLAY_FOR_LAUNCH);
			}
			
			break;
		case Macro.UIEVENT_RECORD_STATUS:
			switch (param) {
			case Macro.RECORD_STATUS_START:
				chAdapter.notifyDataSetInvalidated();
				break;
			case Macro.RECORD_STATUS_FINISH:
				chAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
			break;
		case Macro.UIEVENT_DEVICE_DISCOVERY_DONE:
			TryConnectDevice();
		break;	
		case Macro.UIEVENT_REPORT_BGMODE:
			switch (param) {
			case Macro.BG_SVC_UPDATE:
				// A background service update clears the search text and closes the search view.
				searchEditText.setText("");
				searchWithKey("");
				break;
			default:
				break;
			}
			break;
		
		default:
			break;
		}
	}

	public void TryConnectDevice(){
		int deviceListSize = MTEngine.sharedObject().devicelist.size();
		ArrayList<String> dev_available = new ArrayList<String>();
		final String[] dev_found = new String[deviceListSize];
		if(deviceListSize>1){		
			for(int i=0;i<deviceListSize;i++){
				if(String.valueOf(MTEngine.sharedObject().devicelist.get(i).state).equals("I")){
						dev_available.add(MTEngine.sharedObject().devicelist.get(i).ssid);
						dev_found[i] = MTEngine.sharedObject().devicelist.get(i).ssid;
				}else{
						dev_found[i] = MTEngine.sharedObject().devicelist.get(i).ssid  + "   " + getResources().getString(R.string.devconn_occupied_full);
				}	
			}
		}
		
		if(deviceListSize==0){
			// Nothing found and this phone sits in the 10.88.88 subnet: connect straight to the
			// fixed address with no retries.
			if(ipAddress_S.startsWith("10.88.88")){
				// connect to 10.88.88.88
				ipAddress_tar = "10.88.88.88";
				connectdevice(ipAddress_tar,0);
				
			}else{
				// no tv-man found.
				initTxtView.setText(R.string.devconn_no_tvman);
				setWifiConnOpInfoVisibility(View.VISIBLE);
				
			}
		}else if(deviceListSize==1){
			
				// A single device is used only when its state is "I"; otherwise the occupied
				// message is shown, which makes setWifiConnOpInfoVisibility show the buttons.
				if(String.valueOf(MTEngine.sharedObject().devicelist.get(0).state).equals("I")){
					//connect to this tv-man
					ipAddress_tar = MTEngine.sharedObject().devicelist.get(0).ip;
					connectdevice(ipAddress_tar,2);
				}else{
					//connection full 
					initTxtView.setText(R.string.devconn_occupied_full);
					setWifiConnOpInfoVisibility(View.GONE);
				}
		}else{
			final AlertDialog.Builder devicelistDialog = new AlertDialog.Builder(this);
			devicelistDialog.setTitle(R.string.devconn_tvman_list);
			devicelistDialog.setIcon(null );
			// The choice is matched to a device by SSID. Occupied labels carry a suffix and match
			// no SSID, so picking one shows the list again.
			devicelistDialog.setItems(  dev_found,
                          new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
				  boolean showDialog = true;
				  for(int i =0; i<deviceListSize; i++){
				      if(MTEngine.sharedObject().devicelist.get(i).ssid.equals(dev_found[which])){
				    	  ipAddress_tar = MTEngine.sharedObject().devicelist.get(i).ip;
				    	  connectdevice(ipAddress_tar,2);
				    	  showDialog = false;
				    	  break;
				      	}
					}
					if(showDialog)	devicelistDialog.show();
				}
			});
			devicelistDialog.show();
			
			// When every found device is occupied, a message whose confirm ends the app is also
			// shown over the list.
			if(dev_available.size()==0){
				new AlertDialog.Builder(this).setMessage(R.string.devconn_no_tvman)
		          .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	MyAPP.terminate();
		                }
		            }).show();
			}
		}
	}
	
	/**
	 * Shows the connecting status, stores the retry budget, and drops any current link before
	 * connecting over Wi-Fi; the outcome arrives as UIEVENT_CONN_COMPLETE.
	 */
	public void connectdevice(String ip, int count){
		initTxtView.setText(R.string.devconn_connecting);
		setWifiConnOpInfoVisibility(View.GONE); 
		conn_count = count;
	
		MTEngine.sharedObject().disconnectDevice();
		MTEngine.PHConnectDevice(Macro.IT_WIFI,ip);
	}
	/**
	 * Warns only while connected and the level is 1..20. The first low report toasts and starts
	 * the timer; later ones toast when 60000 ms have passed. Reports at 0 s, 30 s and 61 s toast
	 * at 0 s and 61 s.
	 */
	private void OnDeviceInfoListener(Bundle b){
		if(MTEngine.sharedObject().isConnect()){
			int batteryLevel = b.getInt("battery");
			if(batteryLevel<=20 && batteryLevel >0){
				Log.e("battery", batteryLevel+"");
				if(batteryWarnCount==0){
					batteryWarnCount++;
					lastBatteryWarnTime= System.currentTimeMillis();
					Toast.makeText(RootView.this, R.string.sys_low_battery, Toast.LENGTH_SHORT).show();
				}
				if(System.currentTimeMillis()-lastBatteryWarnTime>=60000){
					Toast.makeText(RootView.this, R.string.sys_low_battery, Toast.LENGTH_SHORT).show();
					lastBatteryWarnTime= System.currentTimeMillis();
				}
			}else{
				batteryWarnCount = 0;
			}
		}
	}
	
	
	/**
	 * Reconnects to the last target with a budget of 2 and marks the loss, so success resumes the
	 * displayed service.
	 */
	public void onDeviceConnectLost(){
		retryconn = 1;
		connectdevice(ipAddress_tar,2);
	}
	
	/**
	 * On param 0 with a live link, services are loaded, the budget is set to 3 and the dialog
	 * closed. A negative param retries while budget remains: with 2, the device is tried three
	 * times in all. Param 0 without a link shows the no-device panel; a positive param with a link
	 * does nothing.
	 */
	public void deviceConnectComplete(int param){
		if(param==0 && MTEngine.sharedObject().isConnect()){
    		MTEngine.sharedObject().loadServiceToAdapter(RootView.this);
    		chAdapter.notifyDataSetChanged();
    		
    		conn_count = 3;
    		connectingDialog.dismiss();
    		 
    		 if (MTEngine.sharedObject().getDisplayingSvcIndex() >= 0 && RootView.this.retryconn == 1){            
    			 int svc = MTEngine.sharedObject().displayedChannelList
				.get(MTEngine.sharedObject().getDisplayingSvcIndex()).getSvc();
    			 MTEngine.PHPlayLive(svc);				
    		 } else {
    			 RecUtil.getInstance().browseRecItem();
    			 RecUtil.getInstance().browseRecFile();
    		}
    		 
    	} else {

	       	if (param < 0) {//device connected failed.
	       		if(conn_count>0)	{
	       			//if wifi configed, but connect failed, then retry to connect.
	       			conn_count--;
	       			// Retries call the engine directly rather than connectdevice, so conn_count
	       			// keeps counting down instead of being reset.
	       			MTEngine.PHConnectDevice(Macro.IT_WIFI,ipAddress_tar);
	       		}else{// retries used up, alert here.
	       			onNoAvailableDevice();
	       		}
	       		
	       	} else if(!MTEngine.sharedObject().isConnect()){
	       		//User quit the connction operation
	       		onNoAvailableDevice();
	       	}
	    }
	}

	/**
	 * With a known SSID the no-device message is shown, otherwise the connection-failure message;
	 * the tips and buttons are then made visible.
	 */
	private void onNoAvailableDevice(){
		String ssid = WifiManagement.getWifiSSID();	
		if(ssid!=null&&!ssid.equals(""))
			initTxtView.setText(R.string.devconn_no_tvman);
	    else initTxtView.setText(R.string.devconn_connect_fail);
		setWifiConnOpInfoVisibility(View.VISIBLE);
	}

	private void registerListener(){
		uiEventListener = new BroadCastListener() {
			
			@Override
			public void onBroadcast(Bundle b) {
				onUIEventListener(b);
				
			}
		};
		
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
		
		deviceInfoListener = new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle b) {
				OnDeviceInfoListener(b);				
			}
		};
		MyAPP.register(deviceInfoListener, AppMacro.BROADCAST_DEVICEINFO);
	}
	
	/**
	 * hides the channel and every channel that is the same as it.
	 * @param channel: channel to remove.
	 */
	private void removeChannel(ChannelInfo channel){
		// Sets the media type to unknown and pushes a remote list update for the channel, then
		// does the same for every entry in mChInfos that isSameChannel reports equal.
		MTEngine.FEMSetServiceMediaType(channel.getSvc(), Macro.MEDIA_TYPE_DVBUNKNOWN);
		MTEngine.FEMRemoteChListUpdateSvc(channel.getSvc());
		for (ChannelInfo cha : MTEngine.sharedObject().mChInfos) {
			if (channel.isSameChannel(cha)) {
				MTEngine.FEMSetServiceMediaType(cha.getSvc(), Macro.MEDIA_TYPE_DVBUNKNOWN);
				MTEngine.FEMRemoteChListUpdateSvc(cha.getSvc());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_item_delete:
			// Outside delete mode the button enters it, but only when recItemList is empty; live
			// or attached playback that is not idle is stopped first and any search is closed.
			if(MTEngine.sharedObject().displayedChannelList.size()>0){
				if(MTEngine.sharedObject().displayedChannelList.get(0).isDeleteState()){
					// delete item
					if(selectCount>0)
					new AlertDialog.Builder(RootView.this).setMessage(R.string.sys_delete_confirm)
			         .setNegativeButton(R.string.sys_cancel, null)
					 .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Every selected entry of the full list is removed, the services
								// reloaded, and delete mode left, which also resets selectCount.
								int size = MTEngine.sharedObject().displayedChannelList.size();
								for(int i = 0;i<size;i++){
									ChannelInfo ci = MTEngine.sharedObject().displayedChannelList.get(i);
									if(ci.isSelected()){
										 removeChannel(ci);
									}
								}
								MTEngine.sharedObject().loadServiceToAdapter(RootView.this);
								chAdapter.notifyDataSetChanged();
								chAdapter.notifyDataSetInvalidated();
								initDelChannelView(View.GONE);
								
							}
					}).create().show();
	                
				}else{	
					if(MTEngine.sharedObject().recItemList.size()<=0){
						int playMode = MTEngine.PHGetPlayMode();
						int result;
						if (playMode == Macro.PLAYMODE_LIVE || playMode == Macro.PLAYMODE_ATTACH) {
							result = MTEngine.PHGetMachineState();
							if (result != Macro.PB_STATE_IDLE) {
								MTEngine.PHStop();							
							}
						}

						initDelChannelView(View.VISIBLE);
						if(searchResultShowing){
							searchResultShowing = false;
							setChlistDataSource();
						}
					    chAdapter.notifyDataSetInvalidated();
					}
				}
			}
			break;
		
		// Restarts discovery inside the dialog already shown.
		case R.id.button_retry_finder:
			startDeviceFinder();		
			break;
			
		// Drops the link, hides the buttons and opens Wi-Fi settings; returning runs onResume,
		// which rebuilds the dialog while still disconnected. With no settings screen, a
		// non-cancelable alert ends the app.
		case R.id.button_to_setting:
			try {
				MTEngine.sharedObject().disconnectDevice();
				buttonToSetting.setVisibility(View.INVISIBLE);
				buttonRetryFinder.setVisibility(View.INVISIBLE);
				
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS )); 
				if(connectingDialog!=null&&connectingDialog.isShowing()){
					connectingDialog.dismiss();
				}
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.sys_cannot_to_setting)
			          .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	MyAPP.terminate();
			                }
			            }).show();
			}	
			break;
		}
	}
	
	/**
	 * The argument only picks the branch; no view visibility is set here. Leaving delete mode also
	 * clears every selection and asks for auto-play with the channel-list-edit reason.
	 */
	private void initDelChannelView(int visibility){
		if(visibility==View.VISIBLE){
			for(ChannelInfo info: MTEngine.sharedObject().displayedChannelList)
				info.setDeleteState(true);
		}else{
			//record delete select count to zero.
			selectCount = 0;
			for(ChannelInfo ci : MTEngine.sharedObject().displayedChannelList){
				ci.setDeleteState(false);
                if(ci.isSelected())	ci.setSelected(false);
			}
			Util.getInstance().autoPlay(RootView.this, AppMacro.AUTOPLAY_FOR_CHANNELLIST_EDIT);
		}
		chAdapter.notifyDataSetInvalidated();
	}
	
}
