/*
 * Server endpoint URLs, fixed as constants when the class loads, mostly built from one host
 * string.
 */
package com.garbevio.taker.config;

public class WebUrlConfig {
	
	/**
	 * Every URL except BANK_LOGO_BASE_URL is built from this prefix; that one names its own port,
	 * so it does not change when this host does.
	 */
	private static final String SERVER_HOST = "http://www.receipts.example:10900";
	
	//版本检查url
	public final static String VERSION_CHECK = SERVER_HOST + "/LeBill/versionCode.json";
	//版本升级url
	public final static String VERSION_DOWNLOAD = SERVER_HOST + "/LeBill/versionUpdate.json";
	//支持银行logo前缀
	public final static String BANK_LOGO_BASE_URL = "http://www.receipts.example:10880/Leca/images/";
	//MCC logo前缀
	public final static String MCC_BASE_LOGO_URL = SERVER_HOST + "/LeBill/images/MCC/";
	//图片上传URL
	public final static String PHOTO_UPLOAD_URL = SERVER_HOST + "/LeBill/receipt/upload.json";
	//图片更新URL
	public final static String PHOTO_UPDATE_URL = SERVER_HOST + "/LeBill/receipt/getDeal.json";
	
}
