/*
 * Reads device and network state and keeps a few app settings in one static SPSharePreference.
 * Network checks are static and take a Context on each call, while the IMEI needs an instance
 * built with a Context. Each settings accessor creates the preference object and loads its config
 * on first use, and every later call reuses it whatever Context is passed. Each getter has a
 * default for a key that was never set.
 */
package com.garbevio.taker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garbevio.framework.preference.impl.SPSharePreference;

public class PhoneUtil {

	/**
	 * Fetched once in the constructor and reused for each getImei call.
	 */
	private TelephonyManager tm;
	
	/**
	 * Created lazily by whichever settings accessor runs first, then shared by all of them.
	 */
	private static SPSharePreference sharePreference;
	
	public PhoneUtil(Context context) {
		tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImei() {
		// The platform requires phone-state permission for getDeviceId.
		return tm.getDeviceId();
	}

	/*
	 * 判断WIFI网络是否可用
	 */
	public static boolean isWifiConnected(Context context) {
		// Means Wi-Fi is connected, not just switched on. A null context or no Wi-Fi info gives
		// false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return false;
	}
	
	/*
	 *3g网络或wifi网络是否可用
	 */
	public static boolean isNetwordConnected(Context context) {
		// Looks at the active network of any type and reports isAvailable, not isConnected as the
		// Wi-Fi check does; a null context or no active network gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mActiveNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mActiveNetworkInfo != null) {
				return mActiveNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	public static  Integer getAccountId(Context context){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// Stored values of 0 or below, including the -1 default for a missing key, come back as
		// null, so callers test for null rather than -1.
		return sharePreference.getInt("accountId",-1) > 0 ? sharePreference.getInt("accountId",-1) : null;
	}
	
	public static void setAccountId(Context context,int accountId){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// Any int is stored, but getAccountId reports 0 or a negative as null.
		sharePreference.setInt("accountId", accountId);
	}
	
	public static boolean isFirstCam(Context context){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// Defaults to true until setFirstCam stores a value.
		return sharePreference.getBoolean("isFirstCam", true);
	}
	
	public static void setFirstCam(Context context,boolean is){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		sharePreference.setBoolean("isFirstCam", is);
	}
	
	public static boolean isFirstLogin(Context context){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// Defaults to true until setFirstLogin stores a value.
		return sharePreference.getBoolean("isFirstLogin", true);
	}
	
	public static void setFirstLogin(Context context,boolean is){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		sharePreference.setBoolean("isFirstLogin", is);
	}
	
	public static long getBankVersion(Context context){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// 0 when never set.
		return sharePreference.getLong("bank_version", 0L);
	}
	
	public static void setBankVersion(Context context,long version){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		sharePreference.setLong("bank_version", version);
	}
	
	public static String getRegistrationID(Context context){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		// null when never set.
		return sharePreference.getString("RegistrationID", null);
	}
	
	public static void setRegistrationID(Context context, String RegistrationID){
		if(sharePreference == null) {
			sharePreference = SPSharePreference.getInstance(context);
			sharePreference.loadConfig();
		}
		sharePreference.setString("RegistrationID", RegistrationID);
	}
	
}
