package com.garbevio.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One database file and one connection per process. android's SQLiteDatabase is thread-safe,
 * so every caller shares the same SPSQLiteDatabase and release closes nothing.
 */
public class SPSqliteThreadPool {

	private static final String DB_NAME = "taker.db";

	private static SPSqliteThreadPool instance;

	private Context context;
	private SPSQLiteDatabase database;

	private SPSqliteThreadPool(Context context) {
		this.context = context;
	}

	/**
	 * One pool per process, made with the first caller's application context.
	 */
	public static synchronized SPSqliteThreadPool getInstance(Context context) {
		if (instance == null) {
			instance = new SPSqliteThreadPool(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Opens the database file once.
	 */
	public synchronized void createPool() {
		if (database == null) {
			SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
			database = new SPSQLiteDatabase(db);
		}
	}

	/**
	 * Never blocks and never returns null; opens the database if createPool was not called.
	 */
	public synchronized SPSQLiteDatabase getSQLiteDatabase() {
		createPool();
		return database;
	}

	/**
	 * The connection stays open for the other callers, so this may be called more than once
	 * for the same database, and with null.
	 */
	public void releaseSQLiteDatabase(SPSQLiteDatabase db) {
	}
}
