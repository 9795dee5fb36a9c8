/*
 * Shows the shared recording-schedule list held by MTEngine and lets the user add, edit and delete
 * entries. The adapter wraps MTEngine's recItemList itself, so every change made here or by the
 * dialogs shows after a notify call. Delete mode is not kept in the activity. Each item carries a
 * deleteState flag, initDelRecItemView sets or clears all of them together, and the first item's
 * flag is read as the mode. A UI broadcast listener is registered on resume and removed on stop,
 * and it refreshes the list when the engine reports schedule or recording changes.
 */
package com.obvofen.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;

public class RecordItemActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton btnDeleteItem;
	private ImageButton btnAddItem;
	private ListView mRecList;
	private RecordItemAdapter adapter;
	
	private BroadCastListener uiEventListener;
	/**
	 * Number of rows checked in delete mode. onItemClick raises and lowers it, and it is reset to
	 * zero when delete mode ends. The delete dialog is shown only while it is above zero.
	 */
	private int selectCount = 0;

	private DisplayMetrics dm;

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record_item_list);
		res = this.getResources();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Registers this activity in the engine's shared activity list.
		MTEngine.sharedObject().activityList.add(this);

		btnDeleteItem = (ImageButton) findViewById(R.id.btn_item_delete);
		btnDeleteItem.setOnClickListener(this);

		btnAddItem = (ImageButton) findViewById(R.id.btn_item_add);
		btnAddItem.setOnClickListener(this);

		mRecList = (ListView) findViewById(R.id.reclist);
		mRecList.setOnItemClickListener(this);
		// The adapter holds the engine's list rather than a copy, so removals made below act on
		// the rows shown.
		adapter = new RecordItemAdapter(MTEngine.sharedObject().recItemList, this);
		mRecList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onStop. Each resume creates a new listener object in place
		// of the last one, so the one removed is always the only one registered.
		registerListener();
		super.onResume();

		if (adapter != null) {
			// Redraws every row on each return, so the list matches the shared list and the
			// engine's recording item.
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_item_add:
			// Adding is ignored while delete mode is on, judged by the first item's flag. An empty
			// list is never treated as being in delete mode.
			if (MTEngine.sharedObject().recItemList.size() > 0
					&& MTEngine.sharedObject().recItemList.get(0)
							.isDeleteState()) {
				break;
			}

			// No entry is created until the engine reports it has a UTC time.
			if (!MTEngine.sharedObject().isHasUTCTime()) {
				break;
			}

			// A new entry needs at least one displayed channel. createRecItem may still return
			// null, and then no dialog opens.
			if (MTEngine.sharedObject().displayedChannelList.size() > 0) {
				RecordItem recItem = Util.getInstance().createRecItem();
				if (recItem != null) {
					Util.getInstance().showRecitemDlg(
							RecordItemActivity.this,
							recItem,
							Util.RecitemDlgType.TYPE_ADD_REC,
							new Util.OnRecItemListChangedListener() {
								@Override
								public void onRecItemListChanged() {
									// Redraws the list after the add dialog reports a change.
									adapter.notifyDataSetChanged();
								}
							});
				}
			}
			break;
		case R.id.btn_item_delete:
			// The delete button toggles. Outside delete mode it shows the checkboxes. Inside it,
			// it asks before deleting the checked rows, and it does nothing while none are
			// checked.
			if (MTEngine.sharedObject().recItemList.size() > 0) {
				if (MTEngine.sharedObject().recItemList.get(0)
						.isDeleteState()) {
					if (selectCount <= 0) {
						break;
					}
					new AlertDialog.Builder(this)
							.setMessage(R.string.sys_delete_confirm)
							.setCancelable(false)
							.setPositiveButton(res.getString(R.string.sys_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Selected items are gathered first and removed after
											// the loop, because removing from recItemList while a
											// for-each is iterating it would throw
											// ConcurrentModificationException. Each one is removed
											// from the engine by id as it is found.
											ArrayList<RecordItem> selectedItems = new ArrayList<RecordItem>();
											for (RecordItem ri : MTEngine.sharedObject().recItemList) {
												if (ri.isSelected()) {
													MTEngine.FEMRemoveRecItem(ri.getRecitemId());
													selectedItems.add(ri);
												}
											}
											
											for (RecordItem item : selectedItems) {
												MTEngine.sharedObject().recItemList.remove(item);
											}
											
											adapter.notifyDataSetChanged();
											// Leaves delete mode, clearing the flags and
											// selectCount, then recomputes the reserved recording
											// channel from the shortened list.
											initDelRecItemView(View.GONE);
											MTEngine.sharedObject().setRecordingChannelReserved();
										}
									})
							.setNegativeButton(res.getString(R.string.sys_cancel), null)
							.create().show();
				} else {
					initDelRecItemView(View.VISIBLE);
				}
			}
			// This runs as soon as the button is pressed, even when only the confirmation dialog
			// is shown, so it sees the list before any deletion; the confirmation runs it again.
			MTEngine.sharedObject().setRecordingChannelReserved();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In delete mode a tap toggles the row's checkbox through the ViewHolder the adapter
		// stored as the row tag, and copies the new state into the item's selected flag. Outside
		// delete mode it opens the edit dialog for that entry.
		if (MTEngine.sharedObject().recItemList.get(position).isDeleteState()) {
			RecordItemAdapter.ViewHolder vh = (RecordItemAdapter.ViewHolder) view.getTag();
			vh.checkBox.toggle();
			if (vh.checkBox.isChecked()) {
				selectCount++;
				MTEngine.sharedObject().recItemList.get(position).setSelected(true);
			} else {
				selectCount--;
				MTEngine.sharedObject().recItemList.get(position).setSelected(false);
			}
		} else {
			Util.getInstance().showRecitemDlg(
					RecordItemActivity.this,
					MTEngine.sharedObject().recItemList.get(position),
					Util.RecitemDlgType.TYPE_EDIT_REC,
					new Util.OnRecItemListChangedListener() {
						@Override
						public void onRecItemListChanged() {
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * VISIBLE enters delete mode by flagging every item. Any other value leaves it, clears every
	 * selection and resets selectCount. The adapter is then invalidated so each row redraws its
	 * checkbox from the flags.
	 */
	private void initDelRecItemView(int visibility) {
		if (visibility == View.VISIBLE) {
			for (RecordItem item : MTEngine.sharedObject().recItemList) {
				item.setDeleteState(true);
			}
		} else {
			selectCount = 0;
			for (RecordItem ri : MTEngine.sharedObject().recItemList) {
				ri.setDeleteState(false);
				if (ri.isSelected()) {
					ri.setSelected(false);
				}
			}
		}
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onStop() {
		// Undoes the registration made in onResume.
		unregisterListener();
		super.onStop();
	}
	
	private void registerListener() {
		// Replaces the listener still registered after a pause without a stop.
		unregisterListener();
		// The listener forwards each UI-event broadcast to onUiEvent.
		uiEventListener = new BroadCastListener() {
			@Override
			public void onBroadcast(Bundle bundle) {
				onUiEvent(bundle);
			}
		};
		MyAPP.register(uiEventListener, AppMacro.BROADCAST_UIEVENT);
	}

	private void unregisterListener() {
		MyAPP.unRegister(uiEventListener);
	}

	/**
	 * Reads the event id and param from the bundle. A schedule-done event, or a record start or
	 * finish, redraws the list so the recording icon follows the engine. A null bundle and any
	 * other event are ignored.
	 */
	private void onUiEvent(Bundle bundle) {
		if (bundle != null) {
			int eventId = bundle.getInt("EventID");
			int param = bundle.getInt("param");
			switch (eventId) {
			case Macro.UIEVENT_RECITEMS_DONE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				break;
				
			case Macro.UIEVENT_RECORD_STATUS:
				switch (param) {
				case Macro.RECORD_STATUS_START:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}
					break;
				case Macro.RECORD_STATUS_FINISH:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}
					break;
				default:
					break;
				}
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Back leaves delete mode first if it is on; otherwise it asks Util to exit the app.
	 */
	public void onBackPressed() {
		if (MTEngine.sharedObject().recItemList.size() > 0
				&& MTEngine.sharedObject().recItemList.get(0).isDeleteState()) {
			initDelRecItemView(View.GONE);
		} else {
			Util.getInstance().exitApp(RecordItemActivity.this);
		}
	}
}
