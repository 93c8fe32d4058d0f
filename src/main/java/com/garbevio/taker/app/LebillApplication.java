/*
 * Process-wide Application object: onCreate stores the singleton and starts JPush, keeping at most
 * 3 recent notifications. The SQLite thread pool is created and its pool started the first time
 * getSqliteThreadPool is called. getInstance returns null until onCreate has run.
 */
package com.garbevio.taker.app;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garbevio.framework.db.SPSqliteThreadPool;

public class LebillApplication extends Application {
	private static LebillApplication instance;
	/**
	 * Static, so every caller shares one flag whichever instance they reach it through; it starts
	 * true.
	 */
	private static boolean isReloadPhotoList=true;
	private SPSqliteThreadPool sqliteThreadPool;

	public boolean isReloadPhotoList() {
		return isReloadPhotoList;
	}

	public void setReloadPhotoList(boolean isReloadPhotoList) {
		LebillApplication.isReloadPhotoList = isReloadPhotoList;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(instance);   
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
		Log.i("GarbeVio.Taker", "[app]应用启动");
	}
	
	public static LebillApplication getInstance() {
		return instance;
	}
	
	public SPSqliteThreadPool getSqliteThreadPool() {
		if (sqliteThreadPool == null) {
			sqliteThreadPool = SPSqliteThreadPool.getInstance(this);
			sqliteThreadPool.createPool();
		}
		return sqliteThreadPool;
	}

}
