/*
 * Holds the integer codes the program passes around: API return values, event IDs for the
 * front-end, playback-engine and UI layers, IOCTL control codes, front-end data type IDs,
 * media-type bit fields and several small state lists. Most event and IOCTL families sit in their
 * own hundred-wide band (100..199, 200..299, 300..399). The static helpers at the end either test
 * a code against one of those bands or split a media-type word into its DTV, media and detail
 * fields with masks. Bands reuse numbers, so 200 is both PE_EVENT_START and IOCTL_PE_BEGIN, and a
 * value only means something together with the call or callback that carried it.
 */
package com.obvofen.phware;

/*****************************************************************************/
/*                      Return values of the System APIs                     */
/*****************************************************************************/
public class Macro {
	/**
	 * Zero means success and every failure code is negative, from -1 down to -22. ER_INPROGRESS is
	 * the one positive value. ER_SUCCESS and ER_FAILED below rely on this sign split, so any new
	 * failure code must stay negative.
	 */
	public final static int ER_OK                   =   0;
	public final static int ER_GENERALFAIL            = -1;
	public final static int ER_NODEVICEFOUND          = -2;
	public final static int ER_EMPTYQ                 = -3;
	public final static int ER_FULLQ                  = -4;
	public final static int ER_DEVICE_ERROR           = -5;
	public final static int ER_UNSUPPORTED_OPERATION  = -6;
	public final static int ER_OPENFILE_FAIL          = -7;
	public final static int ER_BADPARAMETER           = -8;
	public final static int ER_UNSUPPORTED_MEDIATYPE  = -9;
	public final static int ER_UNSUPPORTED_FILEFORMAT = -10;
	public final static int ER_MEMOPERATION_FAIL      = -11;
	public final static int ER_COMM_FAIL              = -12;
	public final static int ER_DEVICEOPEN_FAIL        = -13;
	public final static int ER_DEVICE_ALREADYOPEN     = -14;
	public final static int ER_BADSERVICEFORMAT       = -15;
	public final static int ER_BADFILEFORMAT          = -16;
	public final static int ER_PE_FAIL                = -17;
	public final static int ER_CA_OSABORT             = -18;
	public final static int ER_CA_ICCTIMEOUT          = -19;
	public final static int ER_INVALIDSERVICE         = -20;
	public final static int ER_FWDOWNLOAD_FAIL        = -21;
	public final static int ER_DEVICE_FACTORY_RESET   = -22;
	
	/**
	 * This value is positive, so it is neither ER_SUCCESS (which needs exactly 0) nor ER_FAILED
	 * (which needs a value below 0). A caller that checks only ER_FAILED treats an in-progress
	 * result like a success.
	 */
	public final static int ER_INPROGRESS             =   1;
	/*****************************************************************************/
	/*              FEMCALLBACK Type define, ID from 100 - 199                   */
	/*****************************************************************************/
	public final static int FEM_EVENT_START                     = 100;
	/**
	 * Front-end events count up from 101 inside the 100..199 band, and isFEMEvent accepts 100
	 * through 198. Their UIEVENT counterparts share no fixed offset: device attach is 101 here but
	 * 305 below, and discovery done is 118 here but 327 below.
	 */
	public final static int FEM_EVENT_DEVICE_ATTACH             = 101;
	public final static int FEM_EVENT_DEVICE_DETACH             = 102;
	public final static int FEM_EVENT_LOCKED                    = 103;
	public final static int FEM_EVENT_UNLOCKED                  = 104;
	public final static int FEM_EVENT_SEARCH_SERVICE            = 105;
	public final static int FEM_EVENT_SEARCH_DONE               = 106;
	public final static int FEM_EVENT_WLCONN_BADSIG             = 107;
	public final static int FEM_EVENT_WLCONN_RESTORE            = 108;
	public final static int FEM_EVENT_CONN_LOST                 = 109;
	public final static int FEM_EVENT_DEVICE_ERROR              = 110;
	public final static int FEM_EVENT_CA_ACCESS_REPORT          = 111;
	public final static int FEM_EVENT_ENDOFFILE                 = 112;
	public final static int FEM_EVENT_CONN_COMPLETE             = 113;
	public final static int FEM_EVENT_EPG_DONE                  = 114;
	public final static int FEM_EVENT_DEVICE_INIT               = 115;
	public final static int FEM_EVENT_MBBMS_RESPONSE            = 116;
	public final static int FEM_EVENT_FWUPGRADE_DONE            = 117;
	public final static int FEM_EVENT_DEVICE_DISCOVERY_DONE     = 118;
	public final static int FEM_EVENT_MAX                       = 199;    
	
	/*****************************************************************************/
	/* APP Messages, ID from 800                                                 */
	
	/*****************************************************************************/
	public final static int  APPMSG_START            = 800;
	/**
	 * This evaluates to 801. Application messages start at 800, outside every band the helpers
	 * test, so isFEMEvent, isPEEvent and isUIEvent all return false for it.
	 */
	public final static int  APPMSG_DEVINFOMONITOR   = APPMSG_START+1;
    
	/*****************************************************************************/
	/*              PEEVENT Type define, ID from 200 - 299                   */
	/*****************************************************************************/
	public final static int PE_EVENT_START                       = 200;
	/**
	 * Engine events use 200..259, and PE_DATA_VIDEOOUTPUT takes 260, just past this maximum.
	 * isPEEvent bounds its check with IOCTL_PE_END instead, so codes 260 through 298 also pass
	 * that test.
	 */
	public final static int PE_EVENT_MAX                         = 259;
	
	/*****************************************************************************/
	/*                                                                           */
	/*              PE data type define, ID from 260                         */
	/*****************************************************************************/
	public final static int  PE_DATA_VIDEOOUTPUT	= 260;

	/*****************************************************************************/
	/*                         Player states in UI callbacks                     */
	/*****************************************************************************/
	public final static int UIEVENT_START                       = 300;
	/**
	 * UIEVENT_START and UIEVENT_STATE_IDLE share the value 300. States 300..304 equal
	 * PB_STATE_IDLE..PB_STATE_PAUSED plus 300. UIEVENT_STATE_SEARCHING is 310 while
	 * PB_STATE_SEARCHING is 5, so the plus-300 mapping does not hold for searching.
	 */
	public final static int UIEVENT_STATE_IDLE                  = 300;
	public final static int UIEVENT_STATE_TUNING                = 301;
	public final static int UIEVENT_STATE_BUFFERING             = 302;
	public final static int UIEVENT_STATE_PLAYING               = 303;
	public final static int UIEVENT_STATE_PAUSED                = 304;

	/**
	 * From 305 on, the codes are notifications rather than player states. No constant takes 333 or
	 * 334, between UIEVENT_RECORD_STATUS and UIEVENT_REPORT_BGMODE.
	 */
	public final static int UIEVENT_DEVICE_ATTACH               = 305;
	public final static int UIEVENT_DEVICE_DETACH               = 306;
	public final static int UIEVENT_BAD_SIGNAL                  = 307;
	public final static int UIEVENT_SIGNAL_RESTORE              = 308;
	public final static int UIEVENT_ERROR                       = 309;  
	public final static int UIEVENT_STATE_SEARCHING             = 310;
	public final static int UIEVENT_SEARCH_TUNE                 = 311;
	public final static int UIEVENT_SEARCH_PARSE                = 312;
	public final static int UIEVENT_SEARCH_SERVICE              = 313;
	public final static int UIEVENT_WIRELESSCONN_BADSIG         = 314;
	public final static int UIEVENT_WIRELESSCONN_RESTORE        = 315;
	public final static int UIEVENT_CONN_COMPLETE               = 316;
	public final static int UIEVENT_CONN_LOST                   = 317;
	public final static int UIEVENT_CA_ACCESS_REPORT            = 318;
	public final static int UIEVENT_ENDOFFILE                   = 319;
	public final static int UIEVENT_EPG_DONE                    = 320;
	public final static int UIEVENT_DEVICE_INIT                 = 321;
	public final static int UIEVENT_GETPURCHASEBUNDLE_DONE      = 322 ; 
	public final static int UIEVENT_MBBMS_RESPONSE              = 323 ;
	public final static int UIEVENT_PE_1SEG_AUDIO_CHCFG         = 324; 
	public final static int UIEVENT_PE_CLIPINFO                 = 325;
	public final static int UIEVENT_FWUPGRADE_DONE              = 326;
	public final static int UIEVENT_DEVICE_DISCOVERY_DONE       = 327;
	public final static int UIEVENT_CHANNEL_NOT_SERVED          = 328 ;
	public final static int UIEVENT_SVCUPDATED                  = 329 ;
	public final static int UIEVENT_REMOTEFILE_DONE             = 330;
	public final static int UIEVENT_RECITEMS_DONE               = 331;
	public final static int UIEVENT_RECORD_STATUS               = 332 ;
	public final static int UIEVENT_REPORT_BGMODE               = 335;
	public final static int UIEVENT_MAX                         = 399;
	
	/**
	 * Both of these sit above UIEVENT_MAX. isUIEvent stops below 401, so 400 passes but
	 * UIEVENT_SEARCHCALLBACK (403) returns false.
	 */
	public final static int UIEVENT_FEMDATACALLBACK             = 400;  // FOR TV
	public final static int UIEVENT_SEARCHCALLBACK              = 403;
	

	

	/*****************************************************************************/
	/*                           Core Type identifiers                           */
	/*****************************************************************************/
	public final static int IT_NONE              =  0;
	/**
	 * Interface types run without gaps from IT_NONE (0) to 15. They are numbered apart from the
	 * BT_* codes below, so a 1 reads as IT_WDUSB here but as BT_WIDCOM there.
	 */
	public final static int IT_WDUSB             =  1;
	public final static int IT_MXDSDIO           =  2;
	public final static int IT_WINSOCKBT         =  3;
	public final static int IT_SERIALCOM         =  4;
	public final static int IT_WINUSB            =  5;
	public final static int IT_SIMULATOR         =  6;
	public final static int IT_WIDCOMBT          =  7;
	public final static int IT_FILEMODE          =  8;
	public final static int IT_S60BT             =  9;
	public final static int IT_BLUEZBT           =  10;
	public final static int IT_WIFI              =  11;
	public final static int IT_ANDROIDBT	     =  12;
	public final static int IT_QBLUETOOTH		 =  13;
	public final static int IT_MFI		 	     =  14;
	public final static int IT_WIFI_ANDROID      =  15; 
	/*****************************************************************************/
	/*                      Bluetooth Type identifiers                           */
	/*****************************************************************************/
	public final static int BT_MICROSOFT         =  0 ;
	/**
	 * Bluetooth stack codes restart at 0 and overlap the IT_* and VR_* values, so a number's
	 * meaning depends on which setting it is given to.
	 */
	public final static int BT_WIDCOM            =  1 ;
	public final static int BT_S60               =  2 ;


	/*****************************************************************************/
	/*                           Video Render Modes                              */
	/*****************************************************************************/
	public final static int VR_AUTO              =  0;
	/**
	 * VR_AUTO (0) through VR_VO2700G (5) are ordinal choices, not bits to combine.
	 */
	public final static int VR_GDI               =  1;
	public final static int VR_DDRAW             =  2;
	public final static int VR_GAPI              =  3;
	public final static int VR_VODMA             =  4;  
	public final static int VR_VO2700G           =  5;      
	/*****************************************************************************/
	/*                           Adaptation series capabilities flags            */
	/*****************************************************************************/
	public final static int ADSCTY_MASK          =      0x0000003F;
	/**
	 * Foreground is 0, which is just the absence of the background bit. "flags & ASCTY_FOREGROUND"
	 * is therefore always 0, and foreground has to be detected by the background bit being clear.
	 * ADSCTY_MASK keeps the low six bits, which cover both defined bits.
	 */
	public final static int ASCTY_FOREGROUND     =      0x00000000;
	public final static int ASCTY_BACKGROUND     =      0x00000001;
	public final static int ASCTY_MULTIEXT       =      0x00000002;

	/*****************************************************************************/
	/*                         Channel bandwidth definitions                     */
	/*****************************************************************************/
	public final static int BW_ANY               =      0;
	/**
	 * Each width is the megahertz figure in its name times ten, so 8 MHz is 80. BW_ANY is 0.
	 */
	public final static int BW_5_MHz             =      50;
	public final static int BW_6_MHz             =      60;
	public final static int BW_7_MHz             =      70;
	public final static int BW_8_MHz             =      80;

	/*****************************************************************************/
	/*                   Dynamic Service Capabilities Flags                      */
	/*****************************************************************************/
	public final static int DSCTY_UNKNOWN        =      0x00000000;
	/**
	 * Despite the heading, compare these codes with ==. DSCTY_ITTS (3) equals DSCTY_TMC |
	 * DSCTY_EWS, and DSCTY_FDC (5) equals DSCTY_TMC | DSCTY_PAGE, so a bitwise test would confuse
	 * them.
	 */
	public final static int DSCTY_TMC            =      0x00000001;
	public final static int DSCTY_EWS            =      0x00000002;
	public final static int DSCTY_ITTS           =      0x00000003;
	public final static int DSCTY_PAGE           =      0x00000004;
	public final static int DSCTY_FDC            =      0x00000005;
	/**
	 * After the run 0..5 the codes jump to 24 and then to 59..61. Pick new values that clash with
	 * none of these.
	 */
	public final static int DSCTY_MPEG2TS        =      24;
	public final static int DSCTY_EMBEDDEDIP     =      59;
	public final static int DSCTY_MOT            =      60;
	public final static int DSCTY_PRIVATE        =      61;
	/*****************************************************************************/
	/*                   Service Detail Flags                      */
	/*****************************************************************************/
	public final static int MEDIA_TYPE_DVBUNKNOWN=     0x00000040;
	/**
	 * Each media-type value packs a DTV family into bits 4..7 with a media kind in bits 0..3. For
	 * example, 0x41 is DTV_DVB (0x40) plus MT_RADIO (1), and 0x42 is DTV_DVB plus MT_TV (2).
	 */
	public final static int MEDIA_TYPE_DVBRADIO  =      0x00000041;
	public final static int MEDIA_TYPE_DVBTV     =      0x00000042;
	public final static int MEDIA_TYPE_DVBOTHER  =      0x00000043;
	public final static int MEDIA_TYPE_DABUNKNOWN=      0x00000010;
	public final static int MEDIA_TYPE_DABRADIO  =      0x00000011;
	public final static int MEDIA_TYPE_DMBTV     =      0x00000012;
	public final static int MEDIA_TYPE_DABDATA   =      0x00000013;
	/**
	 * This is the only media type with a detail byte. 0x111 splits into GETDTVTYPE 0x10
	 * (DTV_DABTDMB), GETMEDIATYPE 0x1 (MT_RADIO) and GETMEDIADETAIL 0x100 (MD_DABAACPLUS).
	 * MEDIA_TYPE_DABRADIO (0x11) gives the same family and kind but detail 0.
	 */
	public final static int MEDIA_TYPE_DABPLUS   =      0x00000111;
	/**
	 * The 1seg values use family 0x30, which matches DTV_1SEG, with the same kind digits 0..3 that
	 * the DVB values use.
	 */
	public final static int MEDIA_TYPE_1SEGUNKNOWN =    0x00000030;
	public final static int MEDIA_TYPE_1SEGRADIO   =    0x00000031;
	public final static int MEDIA_TYPE_1SEGTV      =    0x00000032;  
	public final static int MEDIA_TYPE_1SEGOTHER   =    0x00000033;
	
	/* Media Detail flags */
	///////////////////////////////////////////////
	//DTV Type, mask 0x000000F0
	public final static int DTV_MASK             =       0x000000F0 ;
	public final static int DTV_UNKNOWN          =       0x00000000;
	public final static int DTV_DABTDMB          =       0x00000010;
	public final static int DTV_CMMB             =       0x00000020;
	public final static int DTV_1SEG             =       0x00000030;
	public final static int DTV_DVB              =       0x00000040;
	//Media Type, mask 0x0000000F
	public final static int MT_MASK              =       0x0000000F ;
	public final static int MT_UNKNOWN           =       0x00000000;
	public final static int MT_RADIO             =       0x00000001;
	public final static int MT_TV                =       0x00000002;
	public final static int MT_DATA              =       0x00000003;
	//Media Detail, mask 0x0000FF00
	public final static int MD_MASK              =       0x0000FF00 ;
	/**
	 * MD_DABMP2 is 0, so GETMEDIADETAIL returns it for every media word that has no detail bits,
	 * including all the DVB and 1seg values.
	 */
	public final static int MD_DABMP2            =       0x00000000;
	public final static int MD_DABAACPLUS        =       0x00000100;

	/*****************************************************************************/
	/*                     System Interface Extension Ctrl. Codes                */
	/*****************************************************************************/
	public final static int IOCTL_GET_FEM_INTERFACES             = 100;  /* Specific FEMDevice interfaces */
	/**
	 * IOCTL_GET_FEM_INTERFACES and IOCTL_FEM_BEGIN share 100, and front-end codes must stay within
	 * 100..199. The entries below are not listed in numeric order, so search the whole list for a
	 * clash before adding a number.
	 */
	public final static int IOCTL_FEM_BEGIN                      = 100;
	public final static int IOCTL_FEM_END                        = 199;
	
	/**
	 * Device status, address, network and firmware codes use 150..157 and 160, interleaved with
	 * front-end codes such as 149 and 153.
	 */
	public static final int IOCTL_GET_DEVICE_STATUS				= 150;      	        
	public static final int IOCTL_SET_DEVICE_STATUS				= 151; 
	public static final int IOCTL_GET_DEVICE_BTADDR				= 152;
	public static final int IOCTL_GET_DEVICE_WIFISSID			= 154;
	/**
	 * The password getter is 156 and the setter is 155, the reverse of their listing order.
	 */
	public static final int IOCTL_GET_WIFI_PASSWORD				= 156;
	public static final int IOCTL_SET_WIFI_PASSWORD				= 155;	
	public static final int IOCTL_SET_FWUPGRADE 				= 157;
	public static final int IOCTL_FEM_GET_CMMBESG 				= 116;		//TV	
	public static final int IOCTL_FEM_TP_GETFWVERSION 			= 110;	
	public static final int IOCTL_FEM_TP_SETCALLBACK 			= 115;
	public static final int IOCTL_FEM_SETFILEPOS 				= 125;
	public final static int IOCTL_FEM_STARTFIC                   = 113;
	public final static int IOCTL_FEM_STOPFIC                    = 114;
	public final static int IOCTL_FEM_TUNEFREQ                   = 112;
	public final static int IOCTL_FEM_PULLFILE                   = 122;
	public final static int IOCTL_FEM_GETFILELEN                 = 123;
	public final static int IOCTL_BT_START_INQUIRY               = 120;
	public final static int IOCTL_BT_STOP_INQUIRY                = 121;	
	public final static int IOCTL_GET_BT_SIGNAL              	 = 160;
	public final static int IOCTL_FEM_SET_OEMCODE                = 129;
	public final static int IOCTL_FEM_SET_ENCRYPTION_KEY         = 130;
	public final static int IOCTL_FEM_GETFILEPOS                 = 124; 
	public final static int IOCTL_FEM_GETSVCINFO_DAB_BITRATE	 = 126;		
	public final static int IOCTL_FEM_GET_SMARTCARDNO            = 118;
	public final static int IOCTL_FEM_GET_BATTERYINFO            = 117;
	public final static int IOCTL_FEM_GET_DIALUPNETINFO          = 119;    
	public final static int IOCTL_FEM_SET_PARSEFRAMEFW           = 153;    
	public final static int IOCTL_FEM_DEBUG_SETBADSIGN			 = 149;
	public final static int IOCTL_FEM_EPG_START                  = 127;    
	public final static int IOCTL_FEM_EPG_STOP                   = 128;
	/**
	 * Engine control codes fill 200..299, and IOCTL_PE_SET_VIDEORENDERTYPE reuses the band start,
	 * 200. No constant here takes 208, 209 or 221..297.
	 */
	public final static int IOCTL_PE_BEGIN                       = 200;
	public final static int IOCTL_PE_END                         = 299;
	public final static int IOCTL_PE_SET_VIDEORENDERTYPE         = 200;
	public final static int IOCTL_PE_ENABLE_VIDEORENDER			 = 201;
	public final static int IOCTL_PE_DISABLE_VIDEORENDER		 = 202;
	public final static int IOCTL_PE_SET_DABPLUS_SUBCH_SIZE		 = 203;
	public final static int IOCTL_PE_FASTSWITCH                  = 204;      
	public final static int IOCTL_PE_GETFILELEN                  = 205;   
	public final static int IOCTL_PE_GETFILEPOS                  = 206;   
	public final static int IOCTL_PE_SETFILEPOS                  = 207;
	public final static int IOCTL_PE_SETVOL                      = 210;  
	public final static int IOCTL_PE_GETVOL				         = 211;  
	public final static int IOCTL_PE_SETVIDEOORIENTATION		 = 212;
	public final static int IOCTL_PE_SET_DOUBLEBUFFER			 = 213;
	public final static int IOCTL_PE_SETVIDEO_WNDSIZE			 = 214;
	public final static int IOCTL_PE_AUDIOCHCFG			 		 = 215;
	public final static int IOCTL_PE_SHOWSUBTITLE			 	 = 216;
	public final static int IOCTL_PE_SUBTITLE_YOFFSET			 = 217;
	public final static int IOCTL_PE_SUBTITLE_ZOOM				 = 218;
	public final static int IOCTL_PE_GET_NB_AUDIOCH	 			 = 219;
	public final static int IOCTL_PE_GET_NB_SUBTITLE			 = 220;
	public final static int IOCTL_PE_SET_LOGTIMESTAMP			 = 298;
	
	/*****************************************************************************/
	/*                           FrontEnd/MPEGFW Mesage ID                       */
	/*****************************************************************************/
	public final static int FEMDT_DABFIC             =           0;
	/**
	 * Data type IDs are ordinals, not flags. 0..8 come first, 9..15 are listed at the end even
	 * though they fill the gap before 16, then 16..38 follow, then 40 and 41.
	 */
	public final static int FEMDT_DMBMPEG2TS         =           1;
	public final static int FEMDT_DABMP2             =           2;
	public final static int FEMDT_CMMBVIDEO_FRAME    =           3;
	public final static int FEMDT_CMMBAUDIO_FRAME    =           4;
	public final static int FEMDT_CMMB_DATAUINT      =           5;
	public final static int FEMDT_CMMBDATA_FRAME     =           6;
	public final static int FEMDT_CMMBFRAME_BEGINFLAG =          7;
	public final static int FEMDT_CMMBFRAME_ENDFLAG  =           8;
	public final static int FEMDT_TPCMMB_ESG_SERINFO =           16;
	public final static int FEMDT_TPCMMB_ESG_AUXINFO =           17;
	public final static int FEMDT_TPCMMB_ESG_SCHINFO  =          18;
	public final static int FEMDT_TPCMMB_ESG_CONTINFO =          19;
	public final static int FEMDT_TPCMMB_ESG_PARAINFO =          20;
	public final static int FEMDT_TPCMMB_ESG_PROMPTINFO =        21;
	public final static int FEMDT_TPCMMB_EBSTREAM    =           22; 
	public final static int FEMDT_RAWTP_FRAME        =           23;
	public final static int FEMDT_RAWPRM_FRAME       =           24;
	public final static int FEMDT_RAWMFS_FRAME       =           25;
	public final static int FEMDT_DABPLUS_SUPER_FRAME= 			 26;
	public final static int FEMDT_RAWTS              =           27;
	public final static int FEMDT_EPG                =           28;
	public final static int FEMDT_ENCRYPTED_TS_1SEG  =           29;
	public final static int FEMDT_SUBSCRIBE_BUNDLE   =           30;
	public final static int FEMDT_UTCTIME            =           31;
	public final static int FEMDT_MBBMS_CONTENTBRIEF =           32;
	public final static int FEMDT_EPG_EVENT          =           33;
	public final static int FEMDT_EPG_BEGIN          =           34;
	public final static int FEMDT_EPG_END            =           35;
	public final static int FEMDT_DEVICEDESC         =           36;
	public final static int FEMDT_LOCALTIME          =           37;
	public final static int FEMDT_MSGLOG             =           38;
	public final static int FEMDT_REMOTEFILE_ITEM    =           40;
	public final static int FEMDT_RECITEM            =           41;
	/**
	 * These seven values, 9..15, complete the run between FEMDT_CMMBFRAME_ENDFLAG (8) and
	 * FEMDT_TPCMMB_ESG_SERINFO (16).
	 */
	public final static int FEMDT_TPCMMB_SYSCONF_NITCONF =       9;
	public final static int FEMDT_TPCMMB_SYSCONF_CMCTCONF =      10;
	public final static int FEMDT_TPCMMB_SYSCONF_CSCTCONF =      11;
	public final static int FEMDT_TPCMMB_SYSCONF_SMCTCONF =      12;
	public final static int FEMDT_TPCMMB_SYSCONF_SSCTCONF =      13;
	public final static int FEMDT_TPCMMB_SYSCONF_ESGDTCONF =     14;
	public final static int FEMDT_TPCMMB_SYSCONF_EADTCONF =      15;

	/**
	 * The CMMB and DAB charset codes are separate numberings. 0 is GB2312 for CMMB but ANSI for
	 * DAB, so you must know the broadcast family before reading text with them.
	 */
	public final static int CMMB_CHARSET_GB2312        =     (0x0 );
	public final static int CMMB_CHARSET_GB18030       =     (0x1 );
	public final static int CMMB_CHARSET_GB13000_1     =     (0x2 );
	public final static int CMMB_CHARSET_UTF8          =     (0x3 );
	
	public final static int DAB_CHARSET_ANSI           =     (0x0 ) ;
    public final static int DAB_CHARSET_UTF8           =     (0x0f) ;
    
    
	/***************PEMacro**********************/
    
    public final static int    PB_STATE_IDLE        =    0;
    /**
     * Engine playback states run 0..5. See the UIEVENT_STATE_* note above for how they line up
     * with the UI codes.
     */
    public final static int    PB_STATE_TUNING        =    1;
    public final static int    PB_STATE_BUFFERING        =    2;
    public final static int    PB_STATE_PLAYING        =    3;
    public final static int    PB_STATE_PAUSED        =    4;
    public final static int    PB_STATE_SEARCHING    =    5; 

    /**
     * 451 and 452 lie outside the FEM, PE and UI bands, so all three is*Event helpers return false
     * for them.
     */
    public final static int    OOBEVENT_VIDEOFRAME = 451;
    public final static int    OOBEVENT_FEMDT_PLAYBACK = 452;
    
    /**
     * Each of the IDLE_*, BG_* and PLAYMODE_* lists restarts at 0, so a bare number carries no
     * category of its own.
     */
    public final static int     IDLE_PLAYBACK_STOP = 0;
	public final static int     IDLE_USER_TERMINATE = 1;
	public final static int     IDLE_END_OF_FILE = 2;
	public final static int     IDLE_SEARCH_DONE = 3;
	public final static int     IDLE_PLAYBACK_DEVICE_DETACH = 4;
	public final static int     IDLE_SEARCH_DEVICE_DETACH = 5;
	public final static int     IDLE_CHANNEL_SWITCH = 6;
	public final static int     IDLE_ERROR = 7;
	
	public final static int     BG_SNR_UPDATE = 0;
	public final static int     BG_SCAN_START = 1;
	public final static int     BG_SCAN_END = 2;
	public final static int     BG_SVC_UPDATE = 3;

	public final static int    PLAYMODE_LIVE        =    0;
	public final static int    PLAYMODE_LOCALFILE        =    1;
	public final static int    PLAYMODE_ATTACH        =    2 ;                   
	public final static int    PLAYMODE_REMOTEFILE        =    3;
	
	//Record UI Event
	public final static int    RECORD_STATUS_START            = 1;
	/**
	 * Record status codes start at 1, unlike the neighbouring lists that start at 0.
	 */
	public final static int    RECORD_STATUS_FINISH           = 2;
	public final static int    RECORD_STATUS_CONFLICT         = 3;
	public final static int    RECORD_STATUS_ATTACH           = 4;
	public final static int    RECORD_STATUS_DETACH           = 5;
	public final static int    RECORD_STATUS_SPACEFULL        = 6;
	public final static int    RECORD_STATUS_FILEUPDATE       = 7;
	
	/***********************END**************************/

	public static int GETDTVTYPE(int mediaType) {
		// Keeps bits 4..7. For example, MEDIA_TYPE_DMBTV 0x12 & 0xF0 gives 0x10, which is
		// DTV_DABTDMB.
		return (mediaType & DTV_MASK);
	}

	public static int GETMEDIATYPE(int mediaType) {
		// Keeps bits 0..3. For example, 0x12 & 0x0F gives 2, which is MT_TV.
		return (mediaType & MT_MASK);
	}

	public static int GETMEDIADETAIL(int mediaType) {
		// Keeps bits 8..15. For example, 0x111 & 0xFF00 gives 0x100, which is MD_DABAACPLUS.
		return (mediaType & MD_MASK);
	}

	public static boolean ER_SUCCESS(int code) {
		// True only for exactly 0, so ER_INPROGRESS (1) returns false here.
		return (code == ER_OK);
	}

	public static boolean ER_FAILED(int code) {
		// True for any negative code. Both 0 and ER_INPROGRESS return false.
		return (code < ER_OK);
	}

	public static boolean isFEMEvent(int EventID) {
		// Half-open range 100 <= id < 199: 100 and 198 pass, and FEM_EVENT_MAX (199) does not.
		return ((EventID < FEM_EVENT_MAX) && (EventID >= FEM_EVENT_START)) ? true
				: false;
	}

	public static boolean isPEEvent(int EventID) {
		// The range is 200 <= id < 299 with IOCTL_PE_END as the limit. PE_DATA_VIDEOOUTPUT (260)
		// and 298 pass, while 299 does not.
		return ((EventID < IOCTL_PE_END) && (EventID >= PE_EVENT_START)) ? true
				: false;
	}

	// Upper bound includes UIEVENT_FEMDATACALLBACK
	public static boolean isUIEvent(int EventID) {
		// Accepts 300 through 400. UIEVENT_SEARCHCALLBACK (403) and the 450s OOBEVENT codes return
		// false.
		return ((EventID < 401) && (EventID >= UIEVENT_START)) ? true
				: false;
	}

}
