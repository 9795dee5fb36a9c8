/*
 * A full-screen landscape activity that shows engine video on a surface and overlays popup
 * controls: a bottom bar with channel name, now/next EPG, track, record and navigation buttons,
 * and a top seek bar for file playback. Engine events arrive through three BroadCastListeners that
 * are registered in onStart and removed in onStop; onUIEvent routes them to small handlers that
 * update text, icons and popups. Swipes and buttons call requestForSwitch, which bumps a shared
 * index offset and waits 300 ms for more presses. A Timer-driven slide then scrolls the video
 * frame away, and stopSwitchAnimation performs the actual playNext or playPrevious. Timed work
 * (auto-hide after 8 s, 1 s progress refresh, slide ticks) is posted to controllerHandler.
 */
package com.obvofen.rootview1;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.epg.EpgEvent;
import com.obvofen.epg.EpgUtil;
import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.record.RecUtil;
import com.obvofen.record.RecordItem;
import com.obvofen.record.RemoteFile;
import com.obvofen.record.ScrollForeverTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Message "what" codes handled by controllerHandler; fling seeks send what 0, which the
     * handler treats as a direct seek bar and time text update.
     */
    private final static int SHOW_CONTROLLER = 0xf001;

    private final static int HIDE_CONTROLLER = 0xf002;

    private final static int REFRESH_VIDEOVIEW_POSITION = 0xf003;

    private final static int INIT_FOR_ANIMATION = 0xf004;

    /**
     * LEFT is chosen by preparePlayNext and RIGHT by preparePlayPrevious; the refresh handler adds
     * the step for LEFT and subtracts it for RIGHT, and stopSwitchAnimation uses the same value to
     * pick playNext or playPrevious.
     */
    private enum AnimationDirection {
        DIRECTION_LEFT, DIRECTION_RIGHT;
    }

    /**
     * Set just before requestForSwitch and left in place afterwards; it is null until the first
     * switch request, so stopSwitchAnimation then switches nothing.
     */
    private AnimationDirection animationDirection;

    private SurfaceHolder holder = null;

    private TextView textView = null;

    private ScrollForeverTextView channelName = null;

    private GestureDetector mGestureDetector = null;

    private ImageButton btnPause;

    private ImageButton playback = null;

    private ImageButton playnext = null;

    private ImageButton record;

    private ImageButton audiotrack = null;

    private ImageButton subtitle = null;

    private ImageView battery = null;

    private ImageView signal = null;

    private ImageView usb = null;// whether usb or sdcard plug in

    private View controlView = null;

    private View hdView = null;

    private TextView hdviewtext = null;

    private View view = null;

    /**
     * Top popup holding the seek bar; show() opens it only for remote or local file playback while
     * the record info reports attached storage.
     */
    private PopupWindow seekController;

    /**
     * Bottom control bar popup; onDestroy sets it to null, so show() and hide() must check for
     * null.
     */
    private PopupWindow controller = null;

    /**
     * One centered notice popup shared by the scrambled-service and HD messages; it is created
     * without a size, so each caller sets the size with update() after showing it.
     */
    private PopupWindow hdViewer = null;

    /**
     * Rebuilt on every showWindow call; hide() keeps the controller up while this window is
     * showing.
     */
    private PopupWindow audioSubSelectWindow;

    private BroadCastListener uiEventListener;

    private BroadCastListener deviceInfoListener;

    private BroadCastListener dataCbListener;

    private ScrollForeverTextView nowEpg = null;

    private ScrollForeverTextView nextEpg = null;

    private LinearLayout pfTextContainer;

    private TextView timeText;

    private ListView lv_group;

    private ImageView bgscanFlag, recordFlag;

    /**
     * 0 means no low-battery toast has been shown in the current low spell; onDeviceInfo resets it
     * to 0 once the level leaves the 1..20 range.
     */
    private int batteryWarnCount = 0;

    private long lastBatteryWarnTime;

    private List<String> groups;

    /**
     * Tracks the surface rather than window focus: surfaceCreated sets it and surfaceDestroyed
     * clears it, and show(), hide() and tap toggling do nothing while it is false.
     */
    private boolean windowHasFocus = false;

    /**
     * True while the user drags the seek bar during remote file playback; it stops
     * progressRunnable from moving the bar, stops fling seeks and keeps hide() from closing the
     * controller.
     */
    private boolean seekTracking = false;

    /**
     * subCH has the "off" label at index 0 and subtitle track k at index k+1, while audioCH index
     * equals the audio track index.
     */
    private String[] subCH, audioCH;

    /**
     * Screen x and y of the audio or subtitle button that was clicked, filled by
     * getLocationOnScreen and used to place the track list above it.
     */
    private int[] subaudPos = new int[2];

    /**
     * These two flags record which record-exception alert this activity opened; each branch that
     * raises one alert clears the other flag, so at most one of them stays true.
     */
    private boolean lowSpaceDlgShow = false;

    private boolean usbUnavailableDlgShow = false;

    /**
     * True when no auto-hide runnable is pending, so stopViewHiddenTimer only removes callbacks
     * when one was posted.
     */
    private boolean isViewHiddenTimerCanceled = true;

    /**
     * True while progressRunnable is scheduled; updateProgress checks it so a second chain of 1 s
     * updates is never started.
     */
    private boolean isSeekTimerExecuting = false;

    /**
     * True from the moment requestRunnable fires until stopSwitchAnimation; while set, new switch
     * requests are ignored and showPF leaves the cleared EPG texts alone.
     */
    private boolean isAnimationTimerExecuting = false;

    /**
     * True while requestRunnable is waiting out its 300 ms delay, so a further request can cancel
     * and re-post it.
     */
    private boolean requestForSwitch = false;

    /**
     * A new Timer is made for each slide and cancelled in stopSwitchAnimation.
     */
    private Timer animationTimer;

    private SeekBar seekBar;

    private VideoView glesView;

    /**
     * Container that is scrolled sideways to slide the video out during a channel or file switch.
     */
    private View frameVideoView;

    private int videoViewWidth;

    /**
     * One thirtieth of the frame width, so a slide takes about 32 ticks of 10 ms to pass width +
     * 100.
     */
    private int videoViewMoveStep;

    /**
     * Current horizontal scroll of the frame; 0 means the video is in place.
     */
    private int videoViewX;

    /**
     * Sets up the window, inflates the popups and wires every listener, but shows nothing; the
     * controller first appears when the surface is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Window features must be requested before setContentView, otherwise Android throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        setContentView(R.layout.videoview);
        // Adds this activity to the engine's shared activity list.
        MTEngine.sharedObject().activityList.add(this);

        frameVideoView = findViewById(R.id.frameview);
        // add controller
        controlView = getLayoutInflater().inflate(R.layout.controlview, null);
        // Touches on the popup restart or cancel the auto-hide timer; onTouch returns false, so
        // the buttons inside still get the event.
        controlView.setOnTouchListener(this);
        // The bar is 400 by 125 dp, converted to pixels for this screen.
        controller = new PopupWindow(controlView, Util.getInstance().dip2px(this, 400), Util.getInstance().dip2px(this, 125));

        View seekControllerView = getLayoutInflater().inflate(R.layout.seekbar_layout, null);
        seekControllerView.setOnTouchListener(this);
        // The seek bar popup is 435 by 50 dp, converted to pixels.
        seekController = new PopupWindow(seekControllerView, Util.getInstance().dip2px(this, 435), Util.getInstance().dip2px(this, 50));
        seekBar = (SeekBar) seekControllerView.findViewById(R.id.seekbar);
        timeText = (TextView) seekControllerView.findViewById(R.id.time_text);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // File captured when a drag starts, so the length used during the drag stays the same
            // even if the playing index changes.
            RemoteFile seekFile = null;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posting SHOW makes show() start a fresh 8 s hide countdown once the drag ends.
                showControllerView();
                // Seek bar progress is per mille of the file length (max 1000). Example: filelen
                // 3600 and progress 250 give position 900; integer division truncates.
                // No file was playing when the touch began: nothing to seek.
                if (seekFile != null) {
                    int pos = (seekBar.getProgress() * seekFile.getfilelen()) / 1000;
                    MTEngine.PESetFilePosition(pos);
                    // machine state 4: paused
                    if (MTEngine.PHGetMachineState() != Macro.PB_STATE_PAUSED) {
                        // Restarts the 1 s refresh only if playback is not paused; updateProgress
                        // does nothing if it is already running.
                        updateProgress();
                    }
                }

                // Cleared last, so progressRunnable writes the bar again only after the seek has
                // been sent.
                seekTracking = false;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControllerView();
                // The controller must stay up for the whole drag, so the hide countdown is
                // cancelled here.
                stopViewHiddenTimer();
                int playingRmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
                if (playingRmtFileIndex >= 0) {
                    seekTracking = true;
                    // Periodic updates are stopped so they do not overwrite the bar while the
                    // finger moves it.
                    stopSeekTimer();
                    seekFile = MTEngine.sharedObject().remoteFileList.get(playingRmtFileIndex);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only formats while dragging; seekFile is set only when a remote file was playing at
                // touch start.
                if (seekTracking) {
                    // Example: filelen 1800 and progress 500 give pos 900, shown as the formatted
                    // 900 over the formatted 1800.
                    int pos = (seekFile.getfilelen() * progress) / 1000;
                    timeText.setText(Util.getInstance().formatVideoTime(pos) + "/" + Util.getInstance().formatVideoTime(seekFile.getfilelen()));
                }
            }
        });

        glesView = (VideoView) findViewById(R.id.surfaceview);

        // The notice popup uses the alarm layout; its text is swapped between the CA and HD
        // messages.
        hdView = getLayoutInflater().inflate(R.layout.alarm, null);
        hdviewtext = (TextView) hdView.findViewById(R.id.hdtext);
        hdViewer = new PopupWindow(hdView);
        playback = (ImageButton) controlView.findViewById(R.id.playback);
        btnPause = (ImageButton) controlView.findViewById(R.id.pause);
        btnPause.setOnClickListener(this);
        btnPause.setOnTouchListener(this);
        textView = (TextView) controlView.findViewById(R.id.textView);
        playnext = (ImageButton) controlView.findViewById(R.id.playnext);
        record = (ImageButton) controlView.findViewById(R.id.record_button);
        audiotrack = (ImageButton) controlView.findViewById(R.id.audiotrack);
        subtitle = (ImageButton) controlView.findViewById(R.id.subtitle);
        battery = (ImageView) controlView.findViewById(R.id.battery);
        signal = (ImageView) controlView.findViewById(R.id.signal);
        usb = (ImageView) controlView.findViewById(R.id.usb);
        channelName = (ScrollForeverTextView) controlView.findViewById(R.id.channelname);
        pfTextContainer = (LinearLayout) controlView.findViewById(R.id.pf_text);

        nowEpg = (ScrollForeverTextView) controlView.findViewById(R.id.nowepg);
        nextEpg = (ScrollForeverTextView) controlView.findViewById(R.id.nextepg);

        recordFlag = (ImageView) findViewById(R.id.record_flag);
        bgscanFlag = (ImageView) findViewById(R.id.bg_flag);
        holder = glesView.getHolder();
        // Surface callbacks drive windowHasFocus and the first showing of the controller.
        holder.addCallback(this);
        holder.setKeepScreenOn(true);

        // Both track buttons start disabled with grey art; initAudioAndSub enables them once more
        // than one choice exists.
        audiotrack.setEnabled(false);
        audiotrack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bilingual_button_g));
        audiotrack.setOnClickListener(this);
        audiotrack.setOnTouchListener(this);
        subtitle.setEnabled(false);
        subtitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtitle_g));
        subtitle.setOnClickListener(this);
        subtitle.setOnTouchListener(this);
        playback.setOnClickListener(this);
        playback.setOnTouchListener(this);
        playnext.setOnClickListener(this);
        playnext.setOnTouchListener(this);
        record.setOnClickListener(this);
        record.setOnTouchListener(this);

        // Single taps toggle the controller, double taps are swallowed, and horizontal flings of
        // more than 160 px either switch channel (live) or seek 10 position units (files).
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps do nothing while there is no surface.
                if (windowHasFocus) {
                    if (controller.isShowing()) {
                        hideControllerView();
                    } else {
                        showControllerView();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored while the engine is idle.
                if (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE) {
                    int playMode = MTEngine.PHGetPlayMode();
                    int playingRmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
                    // The finger moved left by more than 160 px: next channel for live, or a
                    // 10-unit rewind for files, clamped at 0.
                    if (e1.getX() - e2.getX() > 160) {
                        if (playMode == Macro.PLAYMODE_LIVE) {
                            preparePlayNext();
                        } else if (playMode == Macro.PLAYMODE_REMOTEFILE || playMode == Macro.PLAYMODE_LOCALFILE) {
                            if (!seekTracking) {
                                int pos = MTEngine.PEGetFilePosition();
                                int len = MTEngine.sharedObject().remoteFileList.get(playingRmtFileIndex).getfilelen();
                                int newPos = pos - 10;
                                if (newPos < 0) {
                                    newPos = 0;
                                }
                                MTEngine.PESetFilePosition(newPos);
                                // obtainMessage leaves what at 0, which controllerHandler handles
                                // by setting the seek bar and time text. Example: newPos 900 with
                                // len 3600 gives arg1 250.
                                Message msg = controllerHandler.obtainMessage();
                                msg.arg1 = (newPos * 1000) / len;
                                msg.obj = Util.getInstance().formatVideoTime(newPos) + "/" + Util.getInstance().formatVideoTime(len);
                                controllerHandler.sendMessage(msg);
                            }
                        }
                    } else if (e1.getX() - e2.getX() < -160) {
                        if (playMode == Macro.PLAYMODE_LIVE) {
                            preparePlayPrevious();
                        } else if (playMode == Macro.PLAYMODE_REMOTEFILE || playMode == Macro.PLAYMODE_LOCALFILE) {
                            if (!seekTracking) {
                                int pos = MTEngine.PEGetFilePosition();
                                int len = MTEngine.sharedObject().remoteFileList.get(playingRmtFileIndex).getfilelen();
                                int newPos = pos + 10;
                                // A step that reaches or passes the file length stops playback
                                // instead of seeking. Example: pos 3595 with len 3600 gives 3605,
                                // which stops.
                                if (newPos >= len) {
                                    Util.getInstance().savePlayStatus(VideoPlayer.this, false);
                                    MTEngine.PHStop();
                                }else{
                                    MTEngine.PESetFilePosition(newPos);
                                    Message msg = controllerHandler.obtainMessage();
                                    msg.arg1 = (newPos * 1000) / len;
                                    msg.obj = Util.getInstance().formatVideoTime(newPos) + "/" + Util.getInstance().formatVideoTime(len);
                                    controllerHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // The controller is hidden when the activity leaves the foreground; the hide is posted, so
        // it runs on a later pass of the handler.
        hideControllerView();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are created on every start and removed in onStop, so a stopped activity gets
        // no engine broadcasts.
        registerListeners();
    }

    @Override
    protected void onStop() {
        // A slide in progress is finished at once, which also performs the pending next or
        // previous switch before the listeners go away.
        if (isAnimationTimerExecuting) {
            stopSwitchAnimation();
        }
        stopSeekTimer();
        unRegisterListeners();
        // Any record-exception alert this activity opened is closed and both flags reset, so the
        // next start can raise a fresh one.
        if (usbUnavailableDlgShow || lowSpaceDlgShow) {
            RecUtil.getInstance().dismissRecExceptionAlert();
            usbUnavailableDlgShow = false;
            lowSpaceDlgShow = false;
        }
        super.onStop();
    }

    // playType 1: channel, 2: remote file
    private void play(int playType, int index) {
        // A negative index, or the channel or file that is already playing, does not restart
        // playback; the frame is just scrolled back to 0 to undo the slide. Any other index is
        // handed to Util.play.
        if (index < 0 || (playType == AppMacro.PLAY_TYPE_CHANNEL && index == MTEngine.sharedObject().getDisplayingSvcIndex()) || (playType == AppMacro.PLAY_TYPE_RMTFILE && index == MTEngine.sharedObject()
                .getPlayingRmtFileIndex())) {
            refreshVideoViewX(0);
        } else {
            Util.getInstance().play(playType, index);
        }
    }

    /**
     * Live and attach modes show the now/next text and record button and hide pause; file modes do
     * the reverse and reset the pause button to its pause icon. When idle, or in any other mode,
     * the buttons stay as they are.
     */
    private void updateControllerShow() {
        if (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE) {
            int playMode = MTEngine.PHGetPlayMode();
            if (playMode == Macro.PLAYMODE_LIVE || playMode == Macro.PLAYMODE_ATTACH) {
                btnPause.setVisibility(View.GONE);
                pfTextContainer.setVisibility(View.VISIBLE);
                record.setVisibility(View.VISIBLE);
            } else if (playMode == Macro.PLAYMODE_REMOTEFILE || playMode == Macro.PLAYMODE_LOCALFILE) {
                pfTextContainer.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                btnPause.setBackgroundResource(R.drawable.play_pause);
                record.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // The record indicator and button art follow whether a record item is currently recording.
        if (MTEngine.sharedObject().getRecordingRecitemIndex() >= 0) {
            recordFlag.setVisibility(View.VISIBLE);
            record.setBackgroundResource(R.drawable.record_stop_button);
        } else {
            recordFlag.setVisibility(View.GONE);
            record.setBackgroundResource(R.drawable.record_button);
        }
        updateControllerShow();
        int[] recInfo = new int[5];
        // The stored record status is replayed through onUIEvent as a record-status event, so the
        // screen reacts the same way it would to a live broadcast.
        MTEngine.FEMGetRecordInfo(recInfo);
        Bundle b = new Bundle();
        b.putInt("EventID", Macro.UIEVENT_RECORD_STATUS);
        b.putInt("param", recInfo[1]);// recInfo[1]==4->已经插上外接存储器
        Log.i("test", "test=" + recInfo[1]);
        onUIEvent(b);

        updateChannelName();
        initAudioAndSub();
        // The 1 s progress refresh runs only for remote file playback and is not started twice.
        if (MTEngine.PHGetPlayMode() == Macro.PLAYMODE_REMOTEFILE && !isSeekTimerExecuting) {
            updateProgress();
        }
        showPF();
        // The background-scan flag is touched only when the engine supports background mode.
        if (MTEngine.sharedObject().supportBGMode()) {
            if (MTEngine.sharedObject().isBGScanning()) {
                bgscanFlag.setVisibility(View.VISIBLE);
            } else {
                bgscanFlag.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // show() and hide() check controller for null after this.
        controller = null;
        mGestureDetector = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press (not auto-repeat) file playback is saved and stopped; the
        // default handling still runs afterwards, so back leaves the activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP starts the 8 s hide countdown, and any other action cancels it, so the
        // controller stays up while a finger is down. Returning false lets the view handle the
        // touch too.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startViewHiddenTimer();
        } else {
            stopViewHiddenTimer();
        }
        return false;
    }

    /**
     * Same countdown rule as onTouch, then the gesture detector gets the event; super handles it
     * only if the detector did not consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            startViewHiddenTimer();
        } else {
            stopViewHiddenTimer();
        }
        boolean result = mGestureDetector.onTouchEvent(event);

        if (!result) {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface now exists, so the controller can be shown. The HD notice is checked only
        // when the service is not scrambled, because a scrambled service already shows the CA
        // notice.
        windowHasFocus = true;
        showControllerView();
        if (!encryptionCheck()) {
            onUiClipInfo(MTEngine.PEGetVideoParams());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        windowHasFocus = false;
    }

    /**
     * Values of 128 and above mean charging, and 128 is removed before the level is bucketed by
     * 20; charging picks cases 0 to 4, not charging adds 5. Examples: 130 becomes 2, bucket 0,
     * charging image 0; 75 gives bucket 3, plus 5 is 8, battery_3; 100 gives 5, clamped to 4, plus
     * 5 is 9.
     */
    private int convertBatteryLevel2Imgid(int batteryLevel) {
        int img_id = -1;
        boolean isCharge = false;
        int level;

        if (batteryLevel >= 128) {
            isCharge = true;
            batteryLevel -= 128;
        }
        level = batteryLevel / 20;
        if (level == 5)
            level = 4;
        if (!isCharge)
            level += 5;

        switch (level) {
        case 0:
            img_id = R.drawable.battery_charging_0;
            break;
        case 1:
            img_id = R.drawable.battery_charging_1;
            break;
        case 2:
            img_id = R.drawable.battery_charging_2;
            break;
        case 3:
            img_id = R.drawable.battery_charging_3;
            break;
        case 4:
            img_id = R.drawable.battery_charging_4;
            break;
        case 5:
            img_id = R.drawable.battery_0;
            break;
        case 6:
            img_id = R.drawable.battery_1;
            break;
        case 7:
            img_id = R.drawable.battery_2;
            break;
        case 8:
            img_id = R.drawable.battery_3;
            break;
        case 9:
            img_id = R.drawable.battery_4;
            break;
        // Levels above the range, such as 127 (bucket 6, plus 5 is 11), fall back to the full
        // battery image.
        default:
            img_id = R.drawable.battery_4;
            break;
        }
        return img_id;
    }

    /**
     * Maps levels 0 to 5 to signal images; any other value is returned unchanged.
     */
    int convert_signal_level_imgid(int sig) {
        int ret = sig;
        switch (sig) {
        case 0:
            ret = R.drawable.signal_0;
            break;
        case 1:
            ret = R.drawable.signal_1;
            break;
        case 2:
            ret = R.drawable.signal_2;
            break;
        case 3:
            ret = R.drawable.signal_3;
            break;
        case 4:
            ret = R.drawable.signal_4;
            break;
        case 5:
            ret = R.drawable.signal_5;
            break;
        }
        return ret;
    }

    /**
     * Live or attach mode with a displayed channel shows that channel's name, and remote file
     * playback with a valid index shows the file's channel name. Every other case sets null, which
     * clears the label.
     */
    private void updateChannelName() {
        String name = null;
        int playMode = MTEngine.PHGetPlayMode();
        int svcIndex = MTEngine.sharedObject().getDisplayingSvcIndex();
        int rmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
        if ((playMode == Macro.PLAYMODE_LIVE || playMode == Macro.PLAYMODE_ATTACH) && svcIndex >= 0) {
            name = MTEngine.sharedObject().displayedChannelList.get(svcIndex).getChannelname();
        } else if ((playMode == Macro.PLAYMODE_REMOTEFILE) && rmtFileIndex >= 0) {
            name = MTEngine.sharedObject().remoteFileList.get(rmtFileIndex).getchname();
        }
        channelName.setText(name);
    }

    /**
     * Skipped during a slide, because initForAnimation cleared the EPG texts on purpose. It needs
     * UTC time, a playing service and a non-empty channel info list, and looks up now/next by the
     * displayed channel: element 0 is now and element 1 is next.
     */
    private void showPF() {
        if (!isAnimationTimerExecuting) {

            if (MTEngine.sharedObject().isHasUTCTime() && MTEngine.sharedObject().getPlayingSvcIndex() >= 0 && MTEngine.sharedObject().mChInfos.size() > 0) {
                String[] pfArray = EpgUtil.getInstance().getPFWithChannel(
                        MTEngine.sharedObject().displayedChannelList.get(MTEngine.sharedObject().getDisplayingSvcIndex()));
                if (pfArray != null) {
                    nowEpg.setText(pfArray[0]);
                    nextEpg.setText(pfArray[1]);
                }
            }
        }
    }

    private void updateUsbState() {
        if (usb != null) {
            int[] recinfo = new int[5];
            MTEngine.FEMGetRecordInfo(recinfo);
            // Storage is attached only when the second record-info value is 4 (the same test
            // show() uses); below 300 in the fourth value shows the full icon. With no storage,
            // image 0 clears the icon.
            if (recinfo[1] == 4) {
                if (recinfo[3] < 300) {
                    usb.setImageResource(R.drawable.usb_full);
                } else {
                    usb.setImageResource(R.drawable.usb_attach);
                }
            } else {
                usb.setImageResource(0);
            }
        }
    }

    // message handler
    private void onUIEvent(Bundle b) {
        // A null bundle is ignored; missing keys read as 0 through Bundle.getInt.
        if (b != null) {
            int EventID = b.getInt("EventID");
            int param = b.getInt("param");
            switch (EventID) {
            case Macro.UIEVENT_SIGNAL_RESTORE:
                onSignalRestore();
                break;
            case Macro.UIEVENT_STATE_IDLE:
                onBackToIdle(param);
                break;
            case Macro.UIEVENT_STATE_TUNING:
                onTuning(param);
                break;
            case Macro.UIEVENT_STATE_BUFFERING:
                onBuffering();
                break;
            case Macro.UIEVENT_STATE_PLAYING:
                onPlaying();
                break;
            case Macro.UIEVENT_WIRELESSCONN_BADSIG:
                onWifiBadSignal();
                break;
            case Macro.UIEVENT_WIRELESSCONN_RESTORE:
                onWifiSignalRestore();
                break;
            case Macro.UIEVENT_SVCUPDATED:
                // A service update with param 1 re-checks whether the displayed service is
                // scrambled.
                if (param == 1)
                    encryptionCheck();
                break;
            case Macro.UIEVENT_RECORD_STATUS:
                // record events
                switch (param) {
                case Macro.RECORD_STATUS_START:
                    recordFlag.setVisibility(View.VISIBLE);
                    record.setBackgroundResource(R.drawable.record_stop_button);
                    break;
                // Recording ended: both alert flags reset so the next exception can raise a new
                // alert.
                case Macro.RECORD_STATUS_FINISH:
                    lowSpaceDlgShow = false;
                    usbUnavailableDlgShow = false;
                    recordFlag.setVisibility(View.GONE);
                    record.setBackgroundResource(R.drawable.record_button);
                    break;
                case Macro.RECORD_STATUS_CONFLICT:
                    RecUtil.getInstance().showConflictDialog(VideoPlayer.this);
                    break;
                case Macro.RECORD_STATUS_ATTACH:
                    // Storage returned, so any storage alert this activity opened is closed before
                    // the icon is updated.
                    if (lowSpaceDlgShow || usbUnavailableDlgShow) {
                        RecUtil.getInstance().dismissRecExceptionAlert();
                        lowSpaceDlgShow = false;
                        usbUnavailableDlgShow = false;
                    }
                    updateUsbState();
                    break;
                case Macro.RECORD_STATUS_DETACH:
                    // A low-space alert is closed so the storage-unavailable alert can replace it.
                    // If RecUtil reports no alert showing, the flag is cleared so a new alert can
                    // open; recordExceptionAlert returns whether one was shown.
                    if (lowSpaceDlgShow) {
                        RecUtil.getInstance().dismissRecExceptionAlert();
                    }
                    if (!RecUtil.getInstance().isRecordExceptionAlertShow()) {
                        usbUnavailableDlgShow = false;
                    }
                    if (!usbUnavailableDlgShow) {
                        if (RecUtil.getInstance().recordExceptionAlert(VideoPlayer.this, R.string.rec_pop_storage_unavailable)) {
                            usbUnavailableDlgShow = true;
                        }
                    }
                    lowSpaceDlgShow = false;
                    updateUsbState();
                    // After storage is lost the controller is hidden, remote playback shows the
                    // default background, and progress updates stop.
                    controllerHandler.sendEmptyMessage(HIDE_CONTROLLER);
                    if (MTEngine.PHGetPlayMode() == Macro.PLAYMODE_REMOTEFILE) {
                        glesView.setBackgroundResource(R.drawable.default_1);
                    }
                    stopSeekTimer();
                    break;
                case AppMacro.RECORD_STATUS_LOWSPACE:
                    // Mirror of the detach case: a storage-unavailable alert makes way for the
                    // low-space alert, which is raised at most once while its flag stays set.
                    if (usbUnavailableDlgShow) {
                        RecUtil.getInstance().dismissRecExceptionAlert();
                    }
                    if (!RecUtil.getInstance().isRecordExceptionAlertShow()) {
                        lowSpaceDlgShow = false;
                    }
                    if (!lowSpaceDlgShow) {
                        if (RecUtil.getInstance().recordExceptionAlert(VideoPlayer.this, R.string.rec_pop_storage_low)) {
                            lowSpaceDlgShow = true;
                        }
                    }
                    usbUnavailableDlgShow = false;
                    break;
                }
                break;
            case Macro.UIEVENT_PE_CLIPINFO:
                // The clip-info param is passed unchanged; onUiClipInfo looks only at its low 16
                // bits.
                onUiClipInfo(b.getInt("param"));
                break;
            case Macro.UIEVENT_BAD_SIGNAL:
                onBadSignal(param);
                break;
            case Macro.UIEVENT_CONN_LOST:
                Util.getInstance().errorAlert(VideoPlayer.this, R.string.devconn_connect_lost);
                break;
            case Macro.UIEVENT_ERROR:
                if (param == Macro.ER_DEVICE_FACTORY_RESET) {
                    Util.getInstance().errorAlert(VideoPlayer.this, R.string.sys_factory_reset_msg);
                }
                break;
            case Macro.UIEVENT_REPORT_BGMODE:
                handleBGModeMsg(param);
                break;
            default:
                break;
            }
        }
    }

    private void handleBGModeMsg(int param) {
        switch (param) {
        case Macro.BG_SCAN_START:
            bgscanFlag.setVisibility(View.VISIBLE);
            break;
        case Macro.BG_SCAN_END:
            bgscanFlag.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Returns true and shows the CA notice when the displayed service is scrambled; the popup is
     * opened only when MTEngine.level is -1 but is resized to 170 by 70 dp in both cases. An
     * unscrambled service dismisses the notice, and no displayed service returns false without
     * touching it.
     */
    private boolean encryptionCheck() {
        boolean res = false;
        if (MTEngine.sharedObject().getDisplayingSvcIndex() >= 0) {
            if (MTEngine.FEMIsScrambledService(MTEngine.sharedObject().displayedChannelList.get(MTEngine.sharedObject().getDisplayingSvcIndex()).getSvc())) {
                res = true;
                hdviewtext.setText(R.string.play_msg_ca);
                if (MTEngine.level == -1) {
                    hdViewer.showAtLocation(glesView, Gravity.CENTER, 0, 0);
                }
                hdViewer.update(0, 0, Util.getInstance().dip2px(VideoPlayer.this, 170), Util.getInstance().dip2px(VideoPlayer.this, 70));
            } else {
                hdViewer.dismiss();
            }
        }
        return res;
    }

    /**
     * Sets the battery and signal icons; the signal shows level 0 whenever the engine reports bad
     * signal, whatever level the bundle carries.
     */
    private void onDeviceInfo(Bundle b) {
        int batteryLevel = b.getInt("battery");

        int img_id = convertBatteryLevel2Imgid(batteryLevel);
        battery.setImageResource(img_id);

        img_id = convert_signal_level_imgid(b.getInt("signal"));
        if (MTEngine.sharedObject().isBadSignal()) {
            signal.setImageResource(R.drawable.signal_0);
        } else {
            signal.setImageResource(img_id);
        }

        if (MTEngine.sharedObject().isConnect()) {
            // While connected and at 1..20, the first toast appears on entering the range and then
            // at most once every 60 s. Charging values are 128 or above, so no warning appears
            // while charging; leaving the range resets the count.
            if (batteryLevel <= 20 && batteryLevel > 0) {
                if (batteryWarnCount == 0) {
                    batteryWarnCount += 1;
                    lastBatteryWarnTime = System.currentTimeMillis();
                    Toast.makeText(VideoPlayer.this, R.string.sys_low_battery, Toast.LENGTH_SHORT).show();
                }
                if ((System.currentTimeMillis() - lastBatteryWarnTime) >= 60 * 1000) {
                    Toast.makeText(VideoPlayer.this, R.string.sys_low_battery, Toast.LENGTH_SHORT).show();
                    lastBatteryWarnTime = System.currentTimeMillis();
                }
            } else {
                batteryWarnCount = 0;
            }
        }
    }

    private void onBadSignal(int param) {// 坏信号
        textView.requestFocus();
        if (param == 0) {
            textView.setText(R.string.play_tv_bad_signal);
        } else {
            textView.setText(R.string.play_bad_signal);
        }
    }

    private void onSignalRestore() {// 信号恢复
        // Clears any bad-signal text.
        textView.setText("");
    }

    private void onBuffering() {
        // The ellipsis is appended by reading the text back, so the translated string ends with
        // "...".
        textView.setText(R.string.sys_buffering);
        textView.setText(textView.getText() + "...");
        updateChannelName();
        showPF();
        // Buffering refreshes name and EPG, shows the controller and picks the buttons for the new
        // play mode.
        showControllerView();
        updateControllerShow();
    }

    private void onTuning(int param1) {
        // Resizing the notice popup to zero hides it without dismissing it. The name is read from
        // the displayed channel list, so tuning expects a displayed service index.
        hdViewer.update(0, 0, 0, 0);
        textView.setText(R.string.sys_tuning);
        textView.setText(textView.getText() + "...");
        String labelname = MTEngine.sharedObject().displayedChannelList.get(MTEngine.sharedObject().getDisplayingSvcIndex()).getChannelname();
        channelName.setText(labelname);
    }

    private void onBackToIdle(int reason) {// 停止播放
        // The last frame is cleared and the signal icon reset; only the end-of-file reason also
        // clears the name and leaves the activity.
        glesView.clearVideo();
        textView.setText(""); // 停止播放
        signal.setImageResource(R.drawable.signal_0);
        if (reason == Macro.IDLE_END_OF_FILE) {
            channelName.setText(null); // 名称为空
            onBackPressed();
        }
    }

    /**
     * Attach mode cannot switch and shows a toast; otherwise a LEFT slide is requested and the
     * switch happens when it ends.
     */
    private void preparePlayNext() {
        if (MTEngine.PHGetPlayMode() == Macro.PLAYMODE_ATTACH) {
            RecUtil.getInstance().showToast(VideoPlayer.this, getResources().getString(R.string.scan_recording));
        } else {
            animationDirection = AnimationDirection.DIRECTION_LEFT;
            requestForSwitch();
        }
    }

    /**
     * Moves forward by the index offset built up by requestForSwitch, wrapping with modulo.
     * Example: displayed 9, offset 2, 10 channels gives 11, so index 1. Remote files switch only
     * when there are at least two and the engine is not idle; local file mode does nothing here.
     */
    private void playNext() {

        int playMode = MTEngine.PHGetPlayMode();
        switch (playMode) {
        case Macro.PLAYMODE_LIVE:
            if (MTEngine.sharedObject().getPlayingRmtFileIndex() >= 0) {
                Util.getInstance().savePlayStatus(VideoPlayer.this, false);
            }
            int svcIndex = MTEngine.sharedObject().getDisplayingSvcIndex();
            svcIndex += MTEngine.sharedObject().getIndexOffset();
            svcIndex %= MTEngine.sharedObject().displayedChannelList.size();
            play(AppMacro.PLAY_TYPE_CHANNEL, svcIndex);
            break;
        case Macro.PLAYMODE_ATTACH:
            RecUtil.getInstance().showToast(VideoPlayer.this, getResources().getString(R.string.scan_recording));
            break;
        case Macro.PLAYMODE_REMOTEFILE:
            if (MTEngine.sharedObject().getPlayingRmtFileIndex() >= 0) {
                Util.getInstance().savePlayStatus(VideoPlayer.this, false);
            }
            int size = MTEngine.sharedObject().remoteFileList.size();
            if ((size > 1) && (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE)) {
                int playingRmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
                playingRmtFileIndex += MTEngine.sharedObject().getIndexOffset();
                playingRmtFileIndex %= size;
                play(AppMacro.PLAY_TYPE_RMTFILE, playingRmtFileIndex);
            }
            break;
        }
    }

    private void preparePlayPrevious() {
        if (MTEngine.PHGetPlayMode() == Macro.PLAYMODE_ATTACH) {
            RecUtil.getInstance().showToast(VideoPlayer.this, getResources().getString(R.string.scan_recording));
        } else {
            animationDirection = AnimationDirection.DIRECTION_RIGHT;
            requestForSwitch();
        }
    }

    /**
     * Moves back by the built-up index offset; the loop adds the list size until the index is no
     * longer negative. Example: index 1, offset 3, size 10 gives -2, then 8. Files switch only
     * when there are at least two and the engine is not idle.
     */
    private void playPrevious() {

        int playMode = MTEngine.PHGetPlayMode();
        switch (playMode) {
        case Macro.PLAYMODE_LIVE:
            if (MTEngine.sharedObject().getPlayingRmtFileIndex() >= 0) {
                Util.getInstance().savePlayStatus(VideoPlayer.this, false);
            }
            int svcIndex = MTEngine.sharedObject().getDisplayingSvcIndex();
            svcIndex -= MTEngine.sharedObject().getIndexOffset();
            while (svcIndex < 0) {
                svcIndex += MTEngine.sharedObject().displayedChannelList.size();
            }
            svcIndex %= MTEngine.sharedObject().displayedChannelList.size();
            play(AppMacro.PLAY_TYPE_CHANNEL, svcIndex);
            break;
        case Macro.PLAYMODE_ATTACH:
            RecUtil.getInstance().showToast(VideoPlayer.this, getResources().getString(R.string.scan_recording));
            break;
        case Macro.PLAYMODE_REMOTEFILE:
            if (MTEngine.sharedObject().getPlayingRmtFileIndex() >= 0) {
                Util.getInstance().savePlayStatus(VideoPlayer.this, false);
            }
            int size = MTEngine.sharedObject().remoteFileList.size();
            if ((size > 1) && (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE)) {
                int playingRmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
                playingRmtFileIndex -= MTEngine.sharedObject().getIndexOffset();
                while (playingRmtFileIndex < 0) {
                    playingRmtFileIndex += size;
                }
                playingRmtFileIndex %= size;
                play(AppMacro.PLAY_TYPE_RMTFILE, playingRmtFileIndex);
            }
            break;
        }
    }

    /**
     * Rebuilds both track label lists from the engine and enables each button only when there is a
     * choice to make.
     */
    private void initAudioAndSub() {
        // ==========get subtitle==========
        int subNum = MTEngine.PEGetNumSubtitleTrack();
        subCH = new String[subNum + 1];
        subCH[0] = this.getApplication().getString(R.string.sys_off);
        // One 24-byte buffer is reused for every language; trim() also strips the NUL padding,
        // because it removes characters up to space.
        byte[] langCode = new byte[24];
        String lang;
        for (int k = 0; k < subNum; k++) {
            MTEngine.PEGetSubtitleLang(k, langCode);
            lang = new String(langCode);
            lang = lang.trim();
            subCH[k + 1] = lang;
        }
        // ============GetAudio==============
        int audioNum = MTEngine.PEGetNumAudioTrack();
        audioCH = new String[audioNum];
        for (int l = 0; l < audioNum; l++) {
            MTEngine.PEGetAudioLang(l, langCode);
            lang = null;
            if (langCode != null) {
                lang = new String(langCode).trim();
            }
            // An audio track with no language name is labelled by its 1-based number, e.g. the
            // third track becomes "Track3".
            if (lang == null || lang.equals("")) {
                lang = "Track" + (l + 1);
            }
            audioCH[l] = lang;
        }
        // ==========audio enabled==========
        if (audioCH.length > 1) {
            audiotrack.setEnabled(true);
            audiotrack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bilingual_selector));
        } else {
            audiotrack.setEnabled(false);
            audiotrack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bilingual_button_g));
        }
        // ==========subtitle enabled==========
        if (subCH.length > 1) {
            subtitle.setEnabled(true);
            subtitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtitle_selector));
        } else {
            subtitle.setEnabled(false);
            subtitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtitle_g));
        }
        // A stored subtitle choice of 0 ("off") is applied to the engine as track -1.
        if (MTEngine.sharedObject().getSubSelected() == 0) {
            MTEngine.PESetSubtitleTrack(-1);
        }
    }

    private void onPlaying() {
        // Playback started: status text cleared, track lists refreshed, any placeholder background
        // removed and the slid frame scrolled back into place.
        textView.setText("");
        initAudioAndSub();
        glesView.setBackgroundResource(0);
        refreshVideoViewX(0);
    }

    private void onWifiBadSignal() {
        textView.requestFocus();
        textView.setText(R.string.play_wifi_weak);
        showControllerView();
    }

    private void onWifiSignalRestore() {
        // When Wi-Fi recovers, the TV bad-signal message stays if the engine still reports bad
        // signal.
        if (MTEngine.sharedObject().isBadSignal()) {
            textView.setText(R.string.play_tv_bad_signal);
        } else {
            textView.setText("");
        }
    }

    // what 0: subtitle, 1: audio
    private void setTrack(int what, int position) {
        if (what == 0) {
            MTEngine.PESetSubtitleTrack(position);
        } else if (what == 1) {
            MTEngine.PESetAudioTrack(position);
        }
    }

    /**
     * Any open notice is closed first; the HD notice appears when the low 16 bits of param are 720
     * or more. Example: low bits 0x02D0 equal 720 and qualify. It is shown only when
     * MTEngine.level is -1 and sized to 255 by 67 dp.
     */
    private void onUiClipInfo(int param) {
        if (hdViewer != null && hdViewer.isShowing()) {
            hdViewer.dismiss();
        }
        if ((param & 0xffff) >= 720) {
            hdviewtext.setText(R.string.play_msg_hd);
            if (MTEngine.level == -1) {
                hdViewer.showAtLocation(glesView, Gravity.CENTER, 0, 0);
            }
            hdViewer.update(0, 0, Util.getInstance().dip2px(VideoPlayer.this, 255), Util.getInstance().dip2px(VideoPlayer.this, 67));
        }
    }

    /**
     * Builds a new track list popup for the given labels; kinds 1 means audio and 0 means
     * subtitles.
     */
    private void showWindow(View parent, final String[] CH, final int kinds) {
        view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_list, null);
        lv_group = (ListView) view.findViewById(R.id.lvGroup);
        groups = Arrays.asList(CH);
        GroupAdapter groupAdapter = new GroupAdapter(this, groups, kinds);
        lv_group.setAdapter(groupAdapter);
        audioSubSelectWindow = new PopupWindow(view, Util.getInstance().dip2px(VideoPlayer.this, 135), Util.getInstance().dip2px(VideoPlayer.this, 165));

        // Focusable and outside-touchable with a background drawable, so touching outside closes
        // the popup.
        audioSubSelectWindow.setFocusable(true);
        audioSubSelectWindow.setOutsideTouchable(true);

        audioSubSelectWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centered over the clicked button and placed just above it. Example: button x 600 and
        // width 60 with a popup width 200 give x 530; y is the button top minus the popup height.
        audioSubSelectWindow.showAtLocation(glesView, Gravity.NO_GRAVITY,
                (subaudPos[0]) - ((audioSubSelectWindow.getWidth() - subtitle.getWidth()) / 2), (subaudPos[1] - audioSubSelectWindow.getHeight()));
        lv_group.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For audio the list position is the track index and is stored as chosen.
                if (kinds == 1) {
                    MTEngine.sharedObject().setAudSelected(position);
                    setTrack(1, position);
                } else {
                    // The subtitle list position, not the track index, is stored, so
                    // initAudioAndSub can test for 0 meaning "off".
                    MTEngine.sharedObject().setSubSelected(position);
                    // entry 0 is "off"
                    if (position == 0) {
                        position = -1;
                    } else {
                        position = position - 1;
                    }
                    setTrack(0, position);
                }
                if (audioSubSelectWindow != null) {
                    audioSubSelectWindow.dismiss();
                }
            }
        });
    }

    /**
     * Makes fresh listeners on each call: UI events go to onUIEvent and device info goes to
     * onDeviceInfo.
     */
    private void registerListeners() {
        // register listener about UI event
        uiEventListener = new BroadCastListener() {
            @Override
            public void onBroadcast(Bundle b) {
                onUIEvent(b);
            }
        };
        MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);

        // register listener about device info change
        deviceInfoListener = new BroadCastListener() {
            @Override
            public void onBroadcast(Bundle b) {
                onDeviceInfo(b);
            }
        };
        MyAPP.register(deviceInfoListener, AppMacro.BROADCAST_DEVICEINFO);
        // Video-output data tells the surface a frame is ready; now/next EPG, UTC time and local
        // time updates refresh the now/next text.
        dataCbListener = new BroadCastListener() {
            @Override
            public void onBroadcast(Bundle b) {
                int eventId = b.getInt("event_id");
                int dataType = b.getInt("data_type");
                int param = b.getInt(MTEngine.BUNDLE_BROADCAST_DATA_PARAM);
                if (eventId == AppMacro.BROADCAST_PEDATACB) {
                    if (dataType == Macro.PE_DATA_VIDEOOUTPUT) {
                        glesView.onVideoFrame();
                    }
                } else if (eventId == AppMacro.BROADCAST_FEMDATACB) {
                    if ((dataType == Macro.FEMDT_EPG && param == AppMacro.EPG_PF)
                            || dataType == Macro.FEMDT_UTCTIME || dataType == Macro.FEMDT_LOCALTIME) {
                        showPF();
                    }
                }
            }
        };
        MyAPP.register(dataCbListener, AppMacro.BROADCAST_DATACB);
    }

    /**
     * Removes the three listeners made by the most recent registerListeners call.
     */
    private void unRegisterListeners() {
        MyAPP.unRegister(uiEventListener);
        MyAPP.unRegister(deviceInfoListener);
        MyAPP.unRegister(dataCbListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.audiotrack:// select language
            // The track lists open only while playing; the button's screen position is saved first
            // so showWindow can place the list.
            if (MTEngine.PHGetMachineState() == Macro.PB_STATE_PLAYING) {
                v.getLocationOnScreen(subaudPos);
                showWindow(v, audioCH, 1);
            }
            break;
        case R.id.subtitle:
            if (MTEngine.PHGetMachineState() == Macro.PB_STATE_PLAYING) {
                v.getLocationOnScreen(subaudPos);
                showWindow(v, subCH, 0);
            }
            break;
        case R.id.record_button:
            int[] recInfo = new int[5];
            MTEngine.FEMGetRecordInfo(recInfo);
            // When the first record-info value is 2 a new record item is built for the displayed
            // channel; when it is 1 the item now recording is removed.
            if (recInfo[0] == 2) {
                if (MTEngine.sharedObject().isHasUTCTime() && MTEngine.sharedObject().getDisplayingSvcIndex() >= 0) {
                    Calendar c_end;
                    // Start of the first item in the record list; the new recording's end is
                    // capped so it does not run past it. Calendar months are 0-based, hence the
                    // minus 1.
                    Calendar firstItemStart = null;
                    if (MTEngine.sharedObject().recItemList.size() > 0) {
                        RecordItem firstItem = MTEngine.sharedObject().recItemList.get(0);
                        firstItemStart = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
                        firstItemStart.set(firstItem.getStartYear(), firstItem.getStartMonth() - 1, firstItem.getStartDay(), firstItem.getStartHour(), firstItem.getStartMin(), firstItem.getStartSec());
                    }
                    ChannelInfo ci = MTEngine.sharedObject().displayedChannelList.get(MTEngine.sharedObject().getDisplayingSvcIndex());
                    Calendar c_start = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
                    // Recording starts now, shifted by the engine's UTC difference, in the
                    // engine's time zone.
                    c_start.setTimeInMillis(System.currentTimeMillis() + MTEngine.sharedObject().getUtcDiff());
                    int[] pidlist = ci.getPidList();
                    String eventname;
                    RecordItem item;
                    c_end = new GregorianCalendar(MTEngine.sharedObject().getTimeZone());
                    ArrayList<EpgEvent> pfList = ci.getPFList();
                    if (pfList != null && pfList.size() > 0) {
                        EpgEvent nowEPGEvent = pfList.get(0);
                        eventname = nowEPGEvent.event_nameStr;
                        item = new RecordItem(eventname, ci.getChannelname());
                        item.initparm((int) (System.currentTimeMillis() / 1000), (int) ci.getFre(), ci.getBw(), ci.getServiceid(), 0, ci.getPidList().length,
                                ci.getPidList(), ci.getNetworkid(), ci.getTsid());

                        // With an EPG now-event, the end is the earlier of the event end and the
                        // first item's start.
                        if (firstItemStart != null) {
                            if ((firstItemStart.getTimeInMillis() - nowEPGEvent.epg_end) >= 0) {
                                c_end.setTimeInMillis(nowEPGEvent.epg_end);
                            } else {
                                c_end.setTimeInMillis(firstItemStart.getTimeInMillis());
                            }
                        } else {
                            c_end.setTimeInMillis(nowEPGEvent.epg_end);
                        }
                    } else {
                        String chname = ci.getChannelname();
                        // Without EPG the name is the channel plus start day-month and
                        // hour:minute, e.g. "News 5-3 14:7", since nothing is zero-padded.
                        eventname = chname + " " + c_start.get(Calendar.DATE) + "-" + (c_start.get(Calendar.MONTH) + 1) + " " + c_start.get(Calendar.HOUR_OF_DAY)
                                + ":" + c_start.get(Calendar.MINUTE);
                        item = new RecordItem(eventname, chname);
                        item.initparm((int) (System.currentTimeMillis() / 1000), (int) ci.getFre(), ci.getBw(), ci.getServiceid(), 0, pidlist.length, pidlist,
                                ci.getNetworkid(), ci.getTsid());

                        // Default length is one hour. With a first item, one hour is kept only if
                        // that item starts at least two hours from now; otherwise the end is its
                        // start. Example: now 10:00 and first item at 11:30 give end 11:30; first
                        // item at 12:30 gives end 11:00.
                        if (firstItemStart != null) {
                            long after1Hour = c_start.getTimeInMillis() + 60 * 60 * 1000;
                            if ((firstItemStart.getTimeInMillis() - after1Hour) >= 60 * 60 * 1000) {
                                c_end.setTimeInMillis(c_start.getTimeInMillis() + 60 * 60 * 1000);
                            } else {
                                c_end.setTimeInMillis(firstItemStart.getTimeInMillis());
                            }
                        } else {
                            c_end.setTimeInMillis(c_start.getTimeInMillis() + 60 * 60 * 1000);
                        }
                    }
                    // Calendar months are converted back to 1-based for the record item.
                    item.inittime(c_start.get(Calendar.YEAR), c_start.get(Calendar.MONTH) + 1, c_start.get(Calendar.DATE), c_start.get(Calendar.HOUR_OF_DAY),
                            c_start.get(Calendar.MINUTE), c_start.get(Calendar.SECOND), c_end.get(Calendar.YEAR), c_end.get(Calendar.MONTH) + 1,
                            c_end.get(Calendar.DATE), c_end.get(Calendar.HOUR_OF_DAY), c_end.get(Calendar.MINUTE), c_end.get(Calendar.SECOND));
                    // The item is added only if RecUtil accepts the start and end times.
                    if (RecUtil.getInstance().timeValidate(c_start.getTimeInMillis(), c_end.getTimeInMillis(), -1)) {
                        RecUtil.getInstance().addRecItem(item);
                    }
                }
            } else if (recInfo[0] == 1) {
                // The recording item is removed from the engine by its id, then the record list is
                // browsed again.
                if (MTEngine.sharedObject().recItemList.size() > 0) {
                    if (MTEngine.sharedObject().getRecordingRecitemIndex() >= 0) {
                        MTEngine.FEMRemoveRecItem(MTEngine.sharedObject().recItemList.get(MTEngine.sharedObject().getRecordingRecitemIndex()).getRecitemId());
                        RecUtil.getInstance().browseRecItem();
                    }
                }
            }
            break;
        case R.id.playnext:
            preparePlayNext();
            break;
        case R.id.playback:
            preparePlayPrevious();
            break;
        case R.id.pause:
            int state = MTEngine.PHGetMachineState();

            // machine state 3: playing, 4: paused
            if (state == Macro.PB_STATE_PLAYING) {
                // Progress updates stop before pausing so the seek bar freezes; resuming restarts
                // them.
                stopSeekTimer();
                MTEngine.PHPause();
                btnPause.setBackgroundResource(R.drawable.play_play);
            } else if (state == Macro.PB_STATE_PAUSED) {
                MTEngine.PHResume();
                updateProgress();
                btnPause.setBackgroundResource(R.drawable.play_pause);
            }
            break;
        }
    }

    /**
     * Only file playback is saved and stopped on back; live playback keeps running.
     */
    private void onBackClick() {
        int playMode = MTEngine.PHGetPlayMode();
        if (playMode == Macro.PLAYMODE_REMOTEFILE || playMode == Macro.PLAYMODE_LOCALFILE) {
            Util.getInstance().savePlayStatus(VideoPlayer.this, false);
            MTEngine.PHStop();
        }
    }

    /**
     * Reschedules itself every 1000 ms until stopSeekTimer removes it, even while no file is
     * playing. Example: position 1800 of 3600 gives progress 500.
     */
    private Runnable progressRunnable = new Runnable() {

        String str = null;
        RemoteFile remotef = null;

        @Override
        public void run() {
            int playingRmtFileIndex = MTEngine.sharedObject().getPlayingRmtFileIndex();
            if (playingRmtFileIndex >= 0) {
                remotef = MTEngine.sharedObject().remoteFileList.get(playingRmtFileIndex);
                int filePos = MTEngine.PEGetFilePosition();
                int fileLen = remotef.getfilelen();
                // A zero length is skipped so the division cannot fail.
                if (fileLen > 0) {
                    int progress = (filePos * 1000) / fileLen;
                    str = Util.getInstance().formatVideoTime(filePos) + "/" + Util.getInstance().formatVideoTime(remotef.getfilelen());
                    // The bar and text are left alone while the user drags or when progress falls
                    // outside 0..1000; within 1 unit of the end the play status is saved.
                    if (progress >= 0 && progress <= 1000 && !seekTracking) {
                        seekBar.setProgress(progress);
                        if (fileLen - filePos <= 1) {
                            Util.getInstance().savePlayStatus(VideoPlayer.this, false);
                        }
                        timeText.setText(str);
                    }
                }
            }
            controllerHandler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Fires 300 ms after the last switch request, marks the slide as running and asks the handler
     * to prepare it.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            isAnimationTimerExecuting = true;
            controllerHandler.sendEmptyMessage(INIT_FOR_ANIMATION);
            requestForSwitch = false;
        }
    };

    /**
     * Created on the activity's thread, so the timer ticks and delayed tasks posted here run there
     * and may touch views.
     */
    Handler controllerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                seekBar.setProgress(msg.arg1);
                timeText.setText((String) msg.obj);
                break;
            case HIDE_CONTROLLER:
                hide();
                break;
            case SHOW_CONTROLLER:
                show();
                break;
            case REFRESH_VIDEOVIEW_POSITION:
                // Each tick moves the scroll by one step, down for RIGHT and up for LEFT. The
                // slide ends once the scroll passes width + 100; for a width of 1920 the step is
                // 64, and after 32 ticks the scroll is 2048, which passes 2020.
                if (animationDirection == AnimationDirection.DIRECTION_RIGHT) {
                    videoViewX = videoViewX - videoViewMoveStep;
                } else if (animationDirection == AnimationDirection.DIRECTION_LEFT) {
                    videoViewX = videoViewX + videoViewMoveStep;
                }

                refreshVideoViewX(videoViewX);

                if (Math.abs(videoViewX) > videoViewWidth + 100) {
                    // Ticks still queued are dropped so the finished slide does not keep
                    // scrolling.
                    controllerHandler.removeMessages(REFRESH_VIDEOVIEW_POSITION);
                    stopSwitchAnimation();
                }
                break;
            case INIT_FOR_ANIMATION:
                initForAnimation();
                break;
            }
        }
    };

    private void updateProgress() {
        // The flag prevents a second 1 s chain, which would double the refresh rate.
        if (!isSeekTimerExecuting) {
            isSeekTimerExecuting = true;
            controllerHandler.postDelayed(progressRunnable, 1000);
        }
    }

    private void stopSeekTimer() {
        if (isSeekTimerExecuting) {
            System.out.println("stop seektimer");
            controllerHandler.removeCallbacks(progressRunnable);
            isSeekTimerExecuting = false;
        }
    }

    /**
     * Ignored during a slide. Each call in the 300 ms window cancels the pending start and adds 1
     * to the shared index offset, so three quick presses produce one slide and a jump of three.
     */
    private void requestForSwitch() {
        if (isAnimationTimerExecuting) {
            return;
        }
        if (controllerHandler != null && requestForSwitch) {
            controllerHandler.removeCallbacks(requestRunnable);
        }
        int indexOffset = MTEngine.sharedObject().getIndexOffset();
        indexOffset++;
        MTEngine.sharedObject().setIndexOffset(indexOffset);
        controllerHandler.postDelayed(requestRunnable, 300);
        requestForSwitch = true;
    }

    /**
     * Turns off engine EPG handling and the navigation buttons, clears the name and EPG texts, and
     * closes the seek bar and notice before the slide starts.
     */
    private void initForAnimation() {
        MTEngine.sharedObject().enableHandleEpg(false);
        playback.setEnabled(false);
        playnext.setEnabled(false);

        channelName.setText(null);
        nowEpg.setText(null);
        nextEpg.setText(null);

        if (seekController != null && seekController.isShowing()) {
            seekController.dismiss();
        }

        if (hdViewer != null && hdViewer.isShowing()) {
            hdViewer.dismiss();
        }

        startSwitchAnimation();
    }

    /**
     * The step is a thirtieth of the frame width. The Timer thread only posts a tick every 10 ms,
     * and the scrolling is done by the handler.
     */
    private void startSwitchAnimation() {
        videoViewWidth = frameVideoView.getWidth();
        videoViewMoveStep = videoViewWidth / 30;
        videoViewX = 0;

        animationTimer = new Timer();
        animationTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                controllerHandler.sendEmptyMessage(REFRESH_VIDEOVIEW_POSITION);
            }
        }, 0, 10);
    }

    /**
     * Re-enables EPG, stops the timer and then performs the switch in the chosen direction. play()
     * either starts the new item, which later scrolls back in onPlaying, or scrolls back at once
     * when the index is unchanged.
     */
    private void stopSwitchAnimation() {
        MTEngine.sharedObject().enableHandleEpg(true);
        if (isAnimationTimerExecuting) {
            animationTimer.cancel();
            System.out.println("stop animation timer");
        }
        isAnimationTimerExecuting = false;

        if (animationDirection == AnimationDirection.DIRECTION_LEFT) {
            playNext();
        } else if (animationDirection == AnimationDirection.DIRECTION_RIGHT) {
            playPrevious();
        }
        playback.setEnabled(true);
        playnext.setEnabled(true);
        // Progress restarts after the switch; updateProgress does nothing if it is already
        // running.
        updateProgress();
    }

    private void refreshVideoViewX(int x) {
        // scrollTo moves the frame's content, not the frame itself; x 0 puts the video back in
        // place.
        frameVideoView.scrollTo(x, 0);
        frameVideoView.requestLayout();
    }

    private void showControllerView() {
        // The countdown is cancelled now, and show() starts a fresh one once the controller is up.
        stopViewHiddenTimer();
        controllerHandler.sendEmptyMessage(SHOW_CONTROLLER);
    }

    private void hideControllerView() {
        controllerHandler.sendEmptyMessage(HIDE_CONTROLLER);
    }

    /**
     * The controller hides 8000 ms after the last touch release or show.
     */
    private final static int VIEW_HIDDEN_DELAY_TIME = 8000;

    private void startViewHiddenTimer() {
        // Any pending hide is removed first so only one countdown runs.
        stopViewHiddenTimer();
        controllerHandler.postDelayed(viewHiddenRunnable, VIEW_HIDDEN_DELAY_TIME);
        isViewHiddenTimerCanceled = false;
    }

    private void stopViewHiddenTimer() {
        if (!isViewHiddenTimerCanceled) {
            controllerHandler.removeCallbacks(viewHiddenRunnable);
            isViewHiddenTimerCanceled = true;
        }
    }

    private Runnable viewHiddenRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the handler after the delay and calls hide() directly, so the seek-drag and
            // track-list checks in hide() still apply.
            hide();
        }
    };

    /**
     * Does nothing without a surface. The seek bar opens at the top only for file playback,
     * outside idle, with storage attached; the bar opens at the bottom if it is not already
     * showing. The 8 s countdown then restarts.
     */
    private void show() {
        if (windowHasFocus) {
            stopViewHiddenTimer();

            int playMode = MTEngine.PHGetPlayMode();

            if (MTEngine.PHGetMachineState() != Macro.PB_STATE_IDLE) {
                if (playMode == Macro.PLAYMODE_REMOTEFILE || playMode == Macro.PLAYMODE_LOCALFILE) {
                    if (!seekController.isShowing()) {
                        int[] recInfo = new int[5];
                        MTEngine.FEMGetRecordInfo(recInfo);
                        if (windowHasFocus && recInfo[1] == 4) {// 已经插上外接存储区
                            seekController.showAtLocation(glesView, Gravity.TOP, 0, 10);
                        }
                    }
                }
            }

            if (controller != null && !controller.isShowing() && windowHasFocus) {
                controller.showAtLocation(glesView, Gravity.BOTTOM, 0, 0);
            }

            startViewHiddenTimer();
        }
    }

    private void hide() {
        if (windowHasFocus) {
            // Duplicate queued hide requests are dropped so a later show is not undone.
            controllerHandler.removeMessages(HIDE_CONTROLLER);
            // While dragging or while the track list is open, the controller is shown again
            // instead, which also restarts the 8 s countdown.
            if (seekTracking || (audioSubSelectWindow != null && audioSubSelectWindow.isShowing())) {
                showControllerView();
            } else {
                if (seekController != null && seekController.isShowing() && windowHasFocus) {
                    seekController.dismiss();
                }

                if (controller != null && controller.isShowing() && windowHasFocus) {
                    controller.dismiss();
                }
            }
        }
    }

}
