/*
 * Handles broadcasts from the JPush SDK, with each intent action running its own branch. A
 * registration ID is stored through PhoneUtil. A custom message carries JSON in its extra field;
 * that JSON overwrites the stored ReceiptPhoto with the same devicePhotoId and may post a local
 * notification. On notification arrival and opening, the receiver checks the top activity of the
 * front task and broadcasts NOTIF_OPENED_4_UPDATE, and an opening also launches MainActivity when
 * the app is not in front. The database handle is borrowed from the application's SQLite pool and
 * handed back in the finally block.
 */
package com.garbevio.taker.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.taker.MainActivity;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.DateUtil;
import com.garbevio.taker.util.PhoneUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JPush registration IDs, custom messages and notification events.
 */
public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Fetched lazily from the application's pool on the first custom message and kept on this
	 * receiver instance for later messages.
	 */
	private SPSQLiteDatabase database;
	/**
	 * Static, so it is shared by every receiver instance; it goes up once per local notification
	 * posted here and is reset to 0 when any notification is opened.
	 */
	public static int notifyCount = 0;
	
	/**
	 * Action of the broadcast sent after a notification arrives or is opened, so an open screen
	 * can refresh.
	 */
	public static String NOTIF_OPENED_4_UPDATE = "com.garbevio.taker.NOTIF_OPENED_4_UPDATE";
	
	/**
	 * Action set on the intent that starts MainActivity when a notification is opened while
	 * another app is in front.
	 */
	public static String START_OPENED_4_UPDATE = "com.garbevio.taker.START_OPENED_4_UPDATE";
	
	
    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
        	String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        	Log.i("GarbeVio.Taker", "JPUSH_REGISTRATION_ID:" + regId);
        	PhoneUtil.setRegistrationID(context, regId);
        }
        
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
        	String extraData = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	String nfMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.i("GarbeVio.Taker", "ACTION_MESSAGE_RECEIVED:" + extraData);
            
            try {
				// Borrowed here and released in the finally block below, so the handle is returned
				// even when JSON parsing fails.
				if(database == null){
					database = ((LebillApplication)context.getApplicationContext()).getSqliteThreadPool().getSQLiteDatabase();
				}
				if(database != null){
					// Both tables are created before the query so that a fresh install does not
					// query a missing table.
					if(!database.hasTable(ReceiptPhoto.class)){
						database.creatTable(ReceiptPhoto.class);
					}
					if(!database.hasTable(Bank.class)){
						database.creatTable(Bank.class);
					}
				}

				JSONObject jo = new JSONObject(extraData);
				
				// The id is read as an int and concatenated into the selection, and a missing
				// devicePhotoId becomes -1; when no row matches, the message changes nothing.
				List<ReceiptPhoto> rpList = database.query(ReceiptPhoto.class, false, "devicePhotoId=" + jo.optInt("devicePhotoId", -1), null, null, null, null);
				if(rpList.size() > 0){
					ReceiptPhoto rp = rpList.get(0);
					// The stored deal state is captured before the incoming isDeal overwrites it,
					// so the notification fires only when the stored row had isDeal of 0 or less.
					boolean isDealFlag = false;
					if(rp.getIsDeal() > 0){
						isDealFlag = true;
					}
					
					rp.set_id(jo.optInt("_id", -1));
					rp.setAccountId(jo.optInt("accountId", -1));
					rp.setCardNum4(jo.optString("cardNum4", "****"));
					rp.setCardNum6(jo.optString("cardNum6", "******"));
					rp.setAmount(jo.optLong("amount", 0));
					rp.setMCC(jo.optString("MCC"));
					rp.setIssuerBankId(jo.optInt("issuerBankId", -1));
					rp.setIssuerBankName(jo.optString("issuerBankName"));
					rp.setShopName(jo.optString("shopName"));
					rp.setCurrencyName(jo.optString("currencyName"));
					long rdt = jo.optLong("transactionDatetime", -1);
					rp.setTransactionDatetime(rdt);
					// A missing or non-positive transactionDatetime stores a fixed text instead of
					// a formatted date, e.g. -1 skips DateUtil.defaultFormat.
					if(rdt > 0){
						String td = DateUtil.defaultFormat(rdt);
						rp.setTransactionDate(td);
					}else{
						rp.setTransactionDate("未知");
					}
					rp.setIsDeal(jo.optInt("isDeal", 2));
					rp.setTransactionType(jo.optInt("transactionType", 5));
					// Marking the row as uploaded keeps HttpDataService's isUpload=0 scan from
					// sending this photo again.
					rp.setIsUpload(1);
					rp.setDealDatetime(new Date().getTime());
					rp.setIsHavePoint(jo.optInt("isHavePoint", -1));
					database.update(rp);
					
					//到账提示
					if(isDealFlag == false){
						notifyCount++;
						JPushLocalNotification notification = new JPushLocalNotification();
						notification.setContent(nfMsg);
						JPushInterface.addLocalNotification(context, notification);
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				((LebillApplication) context.getApplicationContext()).getSqliteThreadPool().releaseSQLiteDatabase(database);
			}
        }
        
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
        	// getRunningTasks(1) returns at most the front task, which is why the deprecation
        	// warning is suppressed on this method.
        	List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        	// Without a task of the app's own, an empty name matches no package below.
        	ComponentName cn = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
			Log.i("GarbeVio.Taker", "ACTION_NOTIFICATION_RECEIVED:" + cn.getPackageName() + "--" + cn.getClassName());
			
			// The refresh broadcast goes out only when MainActivity itself is the top activity,
			// not for other screens of the app.
			if(cn.getPackageName().equals("com.garbevio.taker")
					&& cn.getClassName().equals("com.garbevio.taker.MainActivity")){
				Intent i1 = new Intent();
				i1.setAction(NOTIF_OPENED_4_UPDATE);
				context.sendBroadcast(i1);
			}
        }
        
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
        	List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        	// Without a task of the app's own, an empty name matches no package below.
        	ComponentName cn = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
			Log.i("GarbeVio.Taker", "ACTION_NOTIFICATION_OPENED:" + cn.getPackageName() + "--" + cn.getClassName());
			
			// Opening any notification clears every JPush notification, so the counter is reset to
			// match.
			JPushInterface.clearAllNotifications(context);
			notifyCount = 0;
			
			// Here any activity of the app counts, so the running screen only gets the refresh
			// broadcast.
			if(cn.getPackageName().equals("com.garbevio.taker")){
				Intent i1 = new Intent();
				i1.setAction(NOTIF_OPENED_4_UPDATE);
				context.sendBroadcast(i1);
			}else{
				Intent i1 = new Intent();
				i1.setAction(START_OPENED_4_UPDATE);
		        // NEW_TASK is needed because a receiver's context is not an Activity.
		        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i1.setClass(context, MainActivity.class);
				context.startActivity(i1);
				Intent ib = new Intent();
				ib.setAction(NOTIF_OPENED_4_UPDATE);
				context.sendBroadcast(ib);
			}
        }
    }

}
