/*
 * Returns SPSQLiteDatabase handles to the pool held by LebillApplication, which it reaches through
 * an Activity's getApplication. A null handle is ignored.
 */
package com.garbevio.taker.util;

import android.app.Activity;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.taker.app.LebillApplication;

/**
 * Every instance release shares one body with the static release below.
 */
public class DatabaseUtile {
	
	private Activity activity;
	
	public DatabaseUtile() {
		
	}
	
	public DatabaseUtile(Activity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Needs the Activity constructor, because the no-argument constructor leaves activity null.
	 */
	public void releaseDb(SPSQLiteDatabase db){
		if(db != null){
			((LebillApplication)activity.getApplication()).getSqliteThreadPool().releaseSQLiteDatabase(db);
		}
	}
	
	public static void releaseDb(Activity activity, SPSQLiteDatabase db){
		if(db != null){
			((LebillApplication)activity.getApplication()).getSqliteThreadPool().releaseSQLiteDatabase(db);
		}
	}
	
}
