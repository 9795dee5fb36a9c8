/*
 * Opens the SQLite database dvbdb at schema version 8. A new database gets two tables: one of EPG
 * events and one of last play time and position per file. Any upgrade drops both tables and
 * rebuilds them, so their rows are lost.
 */
package com.obvofen.phware;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "dvbdb";

	private static final int DBVERSION = 8;
	
	/**
	 * The UNIQUE key means a plain INSERT of an event whose network, ts, service and event ids are
	 * already stored fails with a constraint error.
	 */
	private static final String CreateDVBEPGTable = "create table dvb_epg_table(network_id int,ts_id int,service_id int,version_id int,event_id int,epg_start long,epg_end long,free_ca int,code varchar(40),event_name varchar(40),text varchar(40),UNIQUE (network_id,ts_id,service_id,event_id));";
	
	private static final String CREATE_FILE_PLAY_INFO_TABLE = 
		"CREATE TABLE file_play_info_table (file_name varchar(100),last_play_time long,last_play_position int);";

	private DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Name and version are fixed here, so every caller opens the same database file.
	 */
	public DataBaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CreateDVBEPGTable);
		db.execSQL(CREATE_FILE_PLAY_INFO_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS dvb_epg_table");
		db.execSQL("DROP TABLE IF EXISTS file_play_info_table");
		onCreate(db);
	}

}
