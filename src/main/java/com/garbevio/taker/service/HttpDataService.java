/*
 * Runs a self-rescheduling upload loop for photos not yet sent. After the first start the task
 * runs after 10 seconds and then every 60 seconds. When Wi-Fi is connected and a JPush
 * registration ID is known, it loads every ReceiptPhoto with isUpload=0 and uploads them one at a
 * time. Each successful server response updates the row and starts the next upload. Static fields
 * hold the batch position and a started flag across service instances, and onDestroy clears them
 * and removes the pending task.
 */
package com.garbevio.taker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garbevio.framework.common.utils.SPJsonUtil;
import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.network.SPHttpClient;
import com.garbevio.framework.network.SPHttpResponseHandler.SPHttpObjectResponseHandler;
import com.garbevio.framework.network.SPRequestParams;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.config.WebUrlConfig;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.Base64;
import com.garbevio.taker.util.PhoneUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataService extends Service {
	/**
	 * Delay in milliseconds between scans, 60000 ms being one minute.
	 */
	private static final int UPLOAD_SCAN_SLEEP_TIME = 60 * 1000;

	
	private Handler mHandler = new Handler();
	private SPSQLiteDatabase database;
	/**
	 * The current batch; the success callback reads this field, not its parameter, to continue the
	 * chain.
	 */
	List<ReceiptPhoto> uploadList;
	/**
	 * Position of the photo being sent in uploadList, reset to 0 at the start of each batch.
	 */
	private static int uploadIndex = -1;
	private static int uploadSize = 0;
	/**
	 * Keeps repeated onStartCommand calls from posting the upload task more than once.
	 */
	private static boolean isStart = false;
	/**
	 * 数据上传任务
	 */
	private Runnable uploadTask = new Runnable() {
		public void run() {
			System.out.println("upload run");
			// Without Wi-Fi nothing is scanned and only the reschedule at the end runs.
			if (PhoneUtil.isWifiConnected(HttpDataService.this)) {
				try {
					if(database == null){
						database = ((LebillApplication)getApplication()).getSqliteThreadPool().getSQLiteDatabase();
					}
					if(!database.hasTable(ReceiptPhoto.class)){
						database.creatTable(ReceiptPhoto.class);
					}
					if(!database.hasTable(Bank.class)){
						database.creatTable(Bank.class);
					}
					
					// Until a registration ID is stored, this run only fetches and saves one from
					// JPush, and uploading waits for a later run.
					if(PhoneUtil.getRegistrationID(HttpDataService.this) != null){
						uploadList = database.query(ReceiptPhoto.class, false, "isUpload=0", null, null, null, null);
						if(uploadList != null && uploadList.size() > 0){
							uploadIndex = 0;
							// For example, 3 pending rows give size 3 and index 0, so the first
							// call sends row 0.
							uploadSize = uploadList.size();
							uploadPhoto(uploadList);
						}
					}else{
						String regId = JPushInterface.getRegistrationID(HttpDataService.this);
						PhoneUtil.setRegistrationID(HttpDataService.this, regId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					((LebillApplication)getApplication()).getSqliteThreadPool().releaseSQLiteDatabase(database);
				}
			}
			// Rescheduled on every run, including after an exception, so the loop continues until
			// onDestroy removes it.
			mHandler.postDelayed(uploadTask, UPLOAD_SCAN_SLEEP_TIME); 
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start since creation, or since onDestroy, posts the task, with an initial
		// 10 second delay.
		if(isStart == false){
			mHandler.postDelayed(uploadTask, 10 * 1000);
		}
		isStart = true;
        return super.onStartCommand(intent, flags, startId);
    }
	
	
	public void uploadPhoto(List<ReceiptPhoto> uploadList) throws JSONException{
		if(uploadSize > uploadIndex){
			final ReceiptPhoto phrt = uploadList.get(uploadIndex);
			JSONObject sendJson = new JSONObject();
			sendJson.put("devicePhotoId", phrt.getDevicePhotoId());
			sendJson.put("devicePhotoName", phrt.getDevicePhotoName());
			sendJson.put("deviceType", 1);
			sendJson.put("location", phrt.getLocation());
			// accountId is sent only when a positive one is stored; otherwise the server's reply
			// supplies it later.
			if(PhoneUtil.getAccountId(HttpDataService.this) != null
					&& PhoneUtil.getAccountId(HttpDataService.this) > 0){
				sendJson.put("accountId", PhoneUtil.getAccountId(HttpDataService.this));
			}
			sendJson.put("deviceId", new PhoneUtil(HttpDataService.this).getImei());
			sendJson.put("jpushId", PhoneUtil.getRegistrationID(HttpDataService.this));
			File file = new File(PhotoUtil.file_str + "/" + phrt.getDevicePhotoPath());
			// When the photo file is missing, the JSON is still sent, just without photoData.
			if (file != null && file.exists() && file.isFile()) { 
				String data = Base64.encode(PhotoUtil.getBytes(file));
				sendJson.put("photoData", data);
			}

			SPHttpClient httpClient = new SPHttpClient();
            SPRequestParams params = new SPRequestParams();
            params.put(sendJson.toString());
            httpClient.post(WebUrlConfig.PHOTO_UPLOAD_URL, params,
            		new SPHttpObjectResponseHandler(phrt) {
                @Override
                public void onSuccess(Object obj, Object content) {
                    try {
                    	ReceiptPhoto photo = (ReceiptPhoto) obj;
                    	JSONObject jo = SPJsonUtil.getJSONObject((String) content);
                    	int reCode = jo.getInt("ret_code");
                    	// Any non-zero ret_code ends the chain; the row keeps isUpload=0 and is
                    	// retried at the next scan.
                    	if(reCode == 0){
                    		JSONObject jrp = jo.getJSONObject("ReceiptPhoto");
                    		photo.set_id(jrp.getInt("_id"));
                    		photo.setPhotoUrl(jrp.getString("photoUrl"));
                    		photo.setUploadDate(jrp.getLong("uploadDateSeconds"));
                    		// The server's accountId is saved to the device only when none is
                    		// stored yet.
                    		if(PhoneUtil.getAccountId(HttpDataService.this) == null 
                    				|| PhoneUtil.getAccountId(HttpDataService.this) <= 0){
                    			PhoneUtil.setAccountId(HttpDataService.this, jrp.getInt("accountId"));
                    		}
                    		photo.setAccountId(jrp.getInt("accountId"));
                    		//If the issuer bank was recognized by the server.
                    		int bankId = jrp.optInt("issuerBankId", -1);
                    		// The local issuer bank is kept unless the server returns a positive
                    		// id.
                    		if(bankId > 0){
                    			photo.setIssuerBankId(bankId);
                    		}
                    		photo.setIsUpload(1);
                    		database.update(photo);
                    		// With size 3, success at index 2 moves the index to 3, so the check
                    		// fails and the chain ends.
                    		uploadIndex = uploadIndex + 1;
							if(uploadSize > uploadIndex){
								uploadPhoto(HttpDataService.this.uploadList);
							}
                    	}
                    } catch (JSONException e) {
                        Log.e("Taker photo e1", e.toString());
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    // A failed request also ends the chain, leaving the remaining rows for the
                    // next scan.
                    System.out.println(error);
                }
            });

		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the flag lets the next onStartCommand post the task again.
		isStart = false;
		mHandler.removeCallbacks(uploadTask);
		super.onDestroy();
	}
}
