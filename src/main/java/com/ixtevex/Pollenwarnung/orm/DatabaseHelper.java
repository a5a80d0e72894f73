/*
 * Opens the diary database through ORMLite's SQLite helper and creates the DiaryEntry table when
 * the database file is first created. onUpgrade has an empty body.
 */
package com.ixtevex.Pollenwarnung.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the diary database and creates the diary_entries table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "diary.db";
	/**
	 * When this number is higher than the version stored in the file, SQLiteOpenHelper calls
	 * onUpgrade with the old and new numbers.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The table schema comes from the DiaryEntry class as mapped by ORMLite.
			TableUtils.createTable(connectionSource, DiaryEntry.class);
		} catch (SQLException e) {
			Log.e(getClass().getName(), "Could not create table", e);
			// The SQLException is rethrown unchecked, so opening the database fails instead of
			// going on without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
