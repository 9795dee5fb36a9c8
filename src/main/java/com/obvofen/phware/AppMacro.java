/*
 * Holds the int codes the app passes around: broadcast channels, EPG and subtitle modes, play
 * types, timer and message codes, a record status, audio modes and autoplay reasons.
 */
package com.obvofen.phware;

/**
 * Constant groups reuse values, for example BROADCAST_UIEVENT and EPG_PF are both 1. Compare a value
 * only with constants from its own group.
 */
public class AppMacro {
	  /**
	   * The BROADCAST_ values name listener channels for MyAPP.register. For example, MoreActivity
	   * subscribes with BROADCAST_UIEVENT.
	   */
	  public final static int BROADCAST_UIEVENT = 1;
	  public final static int BROADCAST_DEVICEINFO = 2; 
	  public final static int BROADCAST_DATACB = 3;  
	  public final static int EPG_SCHEDULE = 0;
	  public final static int EPG_PF = 1;
	  public final static int BROADCAST_PEDATACB = 4;
	  public final static int BROADCAST_FEMDATACB = 5;
	  public final static int SUBTITLE_ON = 1;
	  public final static int SUBTITLE_OFF = 0;
      public final static int PLAY_TYPE_CHANNEL = 1;
	  public final static int PLAY_TYPE_RMTFILE = 2;
	  /**
	   * The three-digit codes 999, 888, 901–903, 501 and 804–806 differ from each other and from
	   * every other value here.
	   */
	  public final static int PRESET_PROGRAM_ALARM = 999;
      public final static int SCREEN_ORIENTATION = 888;
	  public final static int RVP_AUTOHIDE = 901;
	  public final static int RVP_GOTOPLAY = 902;
	  public final static int RVP_TIMER_REPLAY = 903;
	  public final static int MT_TIMER_DEVICE_INFO = 501;
	  public final static int VP_RECORD = 804;
	  public final static int VP_STOPRECORD = 805;
	  public final static int VP_ALARM = 806;
	  public final static int RECORD_STATUS_LOWSPACE = 8;
	  public final static int AUDIOMODE_LEFT = 3;
	  public final static int AUDIOMODE_RIGHT = 4;
	  public final static int AUTOPLAY_FOR_LAUNCH = 1;
	  public final static int AUTOPLAY_FOR_EVENTBROKEN = 2;
	  public final static int AUTOPLAY_FOR_CHANNELLIST_EDIT = 3;
}
