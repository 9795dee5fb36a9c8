/*
 * Lists the engine's shared remoteFileList, plays a tapped file in VideoPlayer, and deletes
 * checked files in a delete mode that works as in RecordItemActivity. Each file has a deleteState
 * flag, all are set or cleared together, and the first file's flag is read as the mode. The list
 * view and adapter are rebuilt on every resume. A UI broadcast listener, registered then and
 * removed on stop, refreshes the list when remote files are loaded or a recording detaches.
 * Separate public helpers check whether an app with a fixed package name is installed and then
 * launch it or open its store page.
 */
package com.obvofen.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvofen.phware.AppMacro;
import com.obvofen.phware.BroadCastListener;
import com.obvofen.phware.MTEngine;
import com.obvofen.phware.Macro;
import com.obvofen.phware.MyAPP;
import com.obvofen.phware.Util;
import com.obvofen.rootview1.R;
import com.obvofen.rootview1.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mFileList;
    private RemoteFileListAdapter adapter;

    private ImageButton btnDeleteItem;

    private BroadCastListener uiEventListener;

    /**
     * Number of files checked in delete mode. The confirm dialog is shown only while it is above
     * zero, and it is reset when delete mode ends.
     */
    private int selectCount = 0;

    private Resources res;

    private ImageButton sharedBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.remote_file_list);

        // Registers this activity in the engine's shared activity list.
        MTEngine.sharedObject().activityList.add(this);

        res = getResources();
    }

    @Override
    protected void onResume() {
        // Views are bound on each resume rather than in onCreate, so every return gets a fresh
        // adapter over the current shared list.
        initView();

        registerListener();
        super.onResume();
    }

    private void initView() {

        btnDeleteItem = (ImageButton) findViewById(R.id.btn_item_delete);
        btnDeleteItem.setOnClickListener(this);

        mFileList = (ListView) findViewById(R.id.remotelist);
        // The adapter holds the engine's list itself, so removals made here show after a notify.
        adapter = new RemoteFileListAdapter(this, MTEngine.sharedObject().remoteFileList);
        mFileList.setAdapter(adapter);
        mFileList.setOnItemClickListener(this);

        // The list is also registered for context menus.
        registerForContextMenu(mFileList);
    }

    private void registerListener() {
        // Replaces the listener still registered after a pause without a stop.
        unregisterListener();
        // Forwards each UI-event broadcast to onUiEvent.
        uiEventListener = new BroadCastListener() {
            @Override
            public void onBroadcast(Bundle bundle) {
                onUiEvent(bundle);
            }
        };

        MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
    }

    /**
     * Reads the event id and param. A remote-file-done event, or a record status of detach,
     * redraws the list. A null bundle and any other event are ignored.
     */
    private void onUiEvent(Bundle bundle) {
        if (bundle != null) {
            int eventId = bundle.getInt("EventID");
            int param = bundle.getInt("param");
            switch (eventId) {
                case Macro.UIEVENT_REMOTEFILE_DONE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case Macro.UIEVENT_RECORD_STATUS:
                    if (param == Macro.RECORD_STATUS_DETACH) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * VISIBLE enters delete mode by flagging every file. Any other value leaves it, unchecks every
     * file and resets selectCount. The adapter is then invalidated so the rows redraw their
     * checkboxes.
     */
    private void initDelRemoteFileView(int visibility) {
        if (visibility == View.VISIBLE) {
            for (RemoteFile file : MTEngine.sharedObject().remoteFileList) {
                file.setDeleteState(true);
            }
        } else {
            selectCount = 0;
            for (RemoteFile rf : MTEngine.sharedObject().remoteFileList) {
                rf.setDeleteState(false);
                if (rf.isSelected()) {
                    rf.setSelected(false);
                }
            }
        }

        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onBackPressed() {
        // Back leaves delete mode first if it is on; otherwise it asks Util to exit the app.
        if (MTEngine.sharedObject().remoteFileList.size() > 0
                && MTEngine.sharedObject().remoteFileList.get(0).isDeleteState()) {
            initDelRemoteFileView(View.GONE);
        } else {
            Util.getInstance().exitApp(RemoteFileActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In delete mode a tap toggles the row's checkbox through the ViewHolder held as the row
        // tag, and copies the new state into the file's selected flag.
        if (MTEngine.sharedObject().remoteFileList.get(0).isDeleteState()) {
            RemoteFileListAdapter.ViewHolder vh = (RemoteFileListAdapter.ViewHolder) view.getTag();
            vh.checkBox.toggle();
            if (vh.checkBox.isChecked()) {
                selectCount++;
                MTEngine.sharedObject().remoteFileList.get(position).setSelected(true);
            } else {
                selectCount--;
                MTEngine.sharedObject().remoteFileList.get(position).setSelected(false);
            }
        } else {
            // Outside delete mode the list is redrawn and the engine's index offset is reset to
            // zero. The player screen is then started, and the chosen file's position is passed to
            // Util.play.
            adapter.notifyDataSetInvalidated();
            MTEngine.sharedObject().setIndexOffset(0);
            Intent intent = new Intent(RemoteFileActivity.this, VideoPlayer.class);
            startActivity(intent);
            Util.getInstance().play(AppMacro.PLAY_TYPE_RMTFILE, position);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item_delete:
                // The first press enters delete mode. Inside it, a press with files checked asks
                // for confirmation, and a press with none checked does nothing.
                if (MTEngine.sharedObject().remoteFileList.size() > 0) {
                    if (MTEngine.sharedObject().remoteFileList.get(0).isDeleteState()) {
                        if (selectCount > 0) {
                            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.sys_delete_confirm)).setCancelable(false).setPositiveButton(res.getString(R.string.sys_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked files are removed from the engine by path while the
                                    // loop walks the list. They leave the list only afterward, so
                                    // the indexed loop does not skip entries as the list shrinks.
                                    ArrayList<RemoteFile> selectedItems = new ArrayList<RemoteFile>();
                                    for (int i = 0; i < MTEngine.sharedObject().remoteFileList.size(); ++i) {
                                        RemoteFile rf = MTEngine.sharedObject().remoteFileList.get(i);
                                        if (rf.isSelected()) {
                                            MTEngine.FEMRemoveRemoteFile(rf.getfilepath());
                                            selectedItems.add(rf);
                                        }
                                    }
                                    for (RemoteFile file : selectedItems) {
                                        MTEngine.sharedObject().remoteFileList.remove(file);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Leaves delete mode after the list redraws, clearing the
                                    // flags and selectCount.
                                    initDelRemoteFileView(View.GONE);
                                }
                            }).setNegativeButton(res.getString(R.string.sys_cancel), null).create().show();
                        }
                    } else {
                        initDelRemoteFileView(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Launches the app if isInstalled finds its package; otherwise it opens the app's store page
     * through a market: URI.
     */
    public void openESBrowser() {
        System.out.println("检测");
        if (isInstalled(this, "com.estrongs.android.pop")) {
            System.out.println("检测 存在");
            openESBrowser("com.estrongs.android.pop", this);
        } else {
            System.out.println("检测 不存在");
            Uri uri = Uri.parse("market://details?id=com.estrongs.android.pop");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                // No app handles market: URIs; nothing is opened.
            }
        }

    }

    /**
     * Builds the names of every installed package and reports whether packageName is among them. A
     * null package list leaves the names empty, which gives false.
     */
    private boolean isInstalled(Context context, String packageName) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();

        //获得所有已安装的包的信息
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);

        //保存所有的包名
        List<String> pName = new ArrayList<>();

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        System.out.println("检测完成pName");
        //判断pName中是否有目标程序的包名，有true，否则false
        return pName.contains(packageName);
    }

    public void openESBrowser(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Package info is looked up for the fixed package name whatever the packageName
            // argument is. A lookup failure is caught and leaves pi null.
            pi = packageManager.getPackageInfo("com.estrongs.android.pop", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        // Finds the launcher activities in that package and takes the first match. It is started
        // through a component made of the packageName argument and the resolved class name.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        }

    }
    @Override
    protected void onStop() {
        // Undoes the registration made in onResume.
        unregisterListener();
        super.onStop();
    }

    private void unregisterListener() {
        MyAPP.unRegister(uiEventListener);
    }
}
