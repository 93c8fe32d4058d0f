/*
 * Shows the receipt photos stored in the local database as sections: unprocessed photos, photos
 * that could not be processed, and processed photos grouped by transaction date. getListData
 * builds the section list, and refreshList hands it to PhotoListAdapter or shows a tips image when
 * it is empty. onResume reloads the list when the application's reload flag is set and registers
 * two broadcast receivers, onPause unregisters them, and onStop sets the flag again. One receiver
 * simply rebuilds the list. The other, when the network is up, sends the names of uploaded but
 * unprocessed photos to the server, writes the returned results into the database and then
 * rebuilds the list.
 */
package com.garbevio.taker.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garbevio.framework.common.utils.SPJsonUtil;
import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.network.SPHttpClient;
import com.garbevio.framework.network.SPHttpResponseHandler.SPHttpResponseHandler;
import com.garbevio.framework.network.SPRequestParams;
import com.garbevio.taker.R;
import com.garbevio.taker.adapter.PhotoListAdapter;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.config.WebUrlConfig;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.receiver.PushReceiver;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.util.DateUtil;
import com.garbevio.taker.util.PhoneUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小票图片管理类
 */
public class PhotoListFragment extends Fragment {

	/**
	 * One map per section, rebuilt on each build: "date" (an empty string for the two undated
	 * sections), "photoList" holding a List of ReceiptPhoto, and "isDeal" set to 0, 1 or 2.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Connection borrowed from the application's pool for list reads and context-menu deletes;
	 * getListData releases it and sets it to null when it finishes.
	 */
	private SPSQLiteDatabase database;
	/**
	 * Separate connection used by the online update thread and by its HTTP callback.
	 */
	private SPSQLiteDatabase database4Update;
	ListView lvPhoto;
	ImageView ivTips;
	PhotoListAdapter listAdapter;
	UpdateListReceiver updateListReceiver;
	UpdateListOnlineReceiver updateListOnlineReceiver;
	/* 防止重复发起更新请求 */
	boolean refreshFlag = true;
	/**
	 * getListData moves this from 0 to 1 to 2, and only refreshList sets it back to 0, so a call
	 * made while it is not 0 leaves the previous data in place.
	 */
	int dataRefreshState = 0;// 0:可更新 1:正在更新 2:已更新完毕
	/**
	 * Action of the broadcast that starts the server update; onResume registers it.
	 */
	public static String NOTIF_OPENED_4_UPDATE = "com.garbevio.taker.NOTIF_OPENED_4_UPDATE";

	/**
	 * Instance method, so an existing fragment is needed to call it; it returns a new fragment
	 * with no arguments.
	 */
	public PhotoListFragment newInstance() {
		PhotoListFragment plf = new PhotoListFragment();
		return plf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photo_list,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, so this has to run after the layout is
		// attached; refreshList needs both fields before onResume.
		lvPhoto = (ListView) getActivity().findViewById(R.id.fm_phtot_lv);
		ivTips = (ImageView) getActivity().findViewById(R.id.fm_phtot_iv);
	}

	/**
	 * 获取数据库中已分组的小票list
	 */
	private void getListData() {
		if (dataRefreshState == 0) {
			try {
				dataRefreshState = 1;
				if (this.database == null) {
					database = ((LebillApplication) getActivity()
							.getApplication()).getSqliteThreadPool()
							.getSQLiteDatabase();
				}
				data = new ArrayList<HashMap<String, Object>>();
				// Each row of dealedList stands for one transaction date, newest first, and the
				// loop below fetches every isDeal=1 photo for that date.
				List<ReceiptPhoto> cantdealedList = database.query(ReceiptPhoto.class, false,
						"isDeal=2", null, null,
						"transactionDatetime desc", null);
				List<ReceiptPhoto> dealedList = database.query(ReceiptPhoto.class, false,
						"isDeal=1", "transactionDate", null,
						"transactionDate desc", null);
				List<ReceiptPhoto> undealedList = database.query(ReceiptPhoto.class, false,
						"isDeal=0", null, null,
						"devicePhotoId desc", null);
				// Sections are added in a fixed order: unprocessed (0), then unprocessable (2),
				// then one dated section per processed date.
				if (undealedList.size() > 0) {
					HashMap<String, Object> mapTemp = new HashMap<String, Object>();
					mapTemp.put("date", "");
					mapTemp.put("photoList", undealedList);
					mapTemp.put("isDeal", 0);
					data.add(mapTemp);
				}
				if (cantdealedList.size() > 0) {
					HashMap<String, Object> mapTemp = new HashMap<String, Object>();
					mapTemp.put("date", "");
					mapTemp.put("photoList", cantdealedList);
					mapTemp.put("isDeal", 2);
					data.add(mapTemp);
				}
				for (int i = 0; i < dealedList.size(); i++) {
					// A dated section is added only if the folder under PhotoUtil.file_str named
					// by that row's takeDate exists as a directory; if that folder is gone, the
					// whole date drops out even though its rows stay in the table.
					File f = new File(PhotoUtil.file_str + "/"
							+ dealedList.get(i).getTakeDate());
					if (f.exists() && f.isDirectory()) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						List<ReceiptPhoto> pList = database
								.query(ReceiptPhoto.class,
										false,
										"transactionDate='"
												+ dealedList.get(i)
														.getTransactionDate()
												+ "' and isDeal=1",
										null, null,
										"transactionDatetime desc", null);
						map.put("date", dealedList.get(i).getTransactionDate());
						map.put("photoList", pList);
						map.put("isDeal", 1);
						data.add(map);
					}
				}
			} catch (Exception e) {
				// Any exception stops the build part way, so the sections added so far are kept,
				// and the finally block still releases the connection.
				System.out.println("Photo Fragment::getListData::Error");
			} finally {
				// Setting the field to null makes the next call borrow a fresh connection; state 2
				// blocks re-entry until refreshList resets it.
				DatabaseUtile.releaseDb(getActivity(), database);
				database = null;
				dataRefreshState = 2;
			}
		}
	}

	@Override
	public void onResume() {

		// onStop sets this flag, so coming back from a stopped state rebuilds the list;
		// refreshList clears it only after a non-empty load.
		if (LebillApplication.getInstance().isReloadPhotoList()) {
			this.refreshList();
		}
		// New receivers are made on every resume and matched by the unregister calls in onPause.
		updateListReceiver = new UpdateListReceiver();
		updateListOnlineReceiver = new UpdateListOnlineReceiver();
		getActivity().registerReceiver(updateListReceiver,
				new IntentFilter(PushReceiver.NOTIF_OPENED_4_UPDATE));
		getActivity().registerReceiver(updateListOnlineReceiver,
				new IntentFilter(NOTIF_OPENED_4_UPDATE));
		super.onResume();
	}

	private void refreshList() {

		getListData();
		// An empty result shows the tips image and empties the list; the reload flag stays set for
		// the next resume.
		if (data.size() == 0) {
			ivTips.setVisibility(View.VISIBLE);
			lvPhoto.setAdapter(null);
		} else {
			ivTips.setVisibility(View.GONE);
		}
		// A new adapter is built each time, and the reload flag is cleared only here.
		if (data.size() > 0) {
			listAdapter = new PhotoListAdapter(getActivity(), data);
			LebillApplication.getInstance().setReloadPhotoList(false);
			lvPhoto.setAdapter(listAdapter);
		}
		// Resetting to 0 lets the next refreshList call rebuild the data.
		dataRefreshState = 0;
	}

	@Override
	public void onStop() {
		Log.i("GarbeVio.Taker", "[PhotoListFragment]Stop");
		// Marks the list for reload on the next onResume.
		LebillApplication.getInstance().setReloadPhotoList(true);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(updateListReceiver);
		getActivity().unregisterReceiver(updateListOnlineReceiver);
	}

	/**
	 * 长按菜单的响应事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only group 0 is handled, and its item id is used as the devicePhotoId of the row to
		// delete; other groups go straight to the superclass.
		int gid = item.getGroupId();
		if (gid == 0) {
			int pid = item.getItemId();
			try {
				if (this.database == null) {
					database = ((LebillApplication) getActivity()
							.getApplication()).getSqliteThreadPool()
							.getSQLiteDatabase();
				}

				// refreshList runs getListData with this same connection, and getListData releases
				// it and sets the field to null before the finally block below runs.
				database.delete(ReceiptPhoto.class,
						("devicePhotoId=" + pid));

				this.refreshList();

			} catch (Exception e) {
			} finally {
				DatabaseUtile.releaseDb(getActivity(), database);
			}

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 联网时向服务器查询已上传未处理小票的处理结果，并更新list
	 */
	class UpdateListOnlineReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a network only a toast appears; with one, the progress toast always shows,
			// but a request starts only while refreshFlag is true.
			boolean isConnect = PhoneUtil.isNetwordConnected(getActivity());
			if (isConnect) {
				Toast.makeText(getActivity(), "为您更新中..", Toast.LENGTH_SHORT)
						.show();
				if (refreshFlag) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (database4Update == null) {
								database4Update = ((LebillApplication) getActivity()
										.getApplication())
										.getSqliteThreadPool()
										.getSQLiteDatabase();
							}

							// Picks photos that have been uploaded (isUpload=1) but are still
							// unprocessed.
							List<ReceiptPhoto> uploadList = database4Update
									.query(ReceiptPhoto.class,
											false,
											"isUpload=1 and isDeal=0",
											null, null, null, null);
							if (uploadList.size() > 0) {
								// The flag is cleared only when there is something to send, and it
								// is set back in onSuccess's finally block or in onFailure.
								refreshFlag = false;
								// Builds a quoted, comma-separated list and drops the last comma:
								// names a.jpg and b.jpg become 'a.jpg','b.jpg'.
								StringBuffer sb = new StringBuffer();
								for (ReceiptPhoto receiptPhoto : uploadList) {
									sb.append("'"
											+ receiptPhoto
													.getDevicePhotoName() + "',");
								}
								final String names = sb.substring(0,
										sb.length() - 1);
								SPHttpClient httpClient = new SPHttpClient();
								SPRequestParams requestParams = new SPRequestParams();
								requestParams.put("names", names);
								httpClient
										.post(WebUrlConfig.PHOTO_UPDATE_URL,
												requestParams,
												new SPHttpResponseHandler() {

													@Override
													public void onSuccess(
															Object content) {
														System.out
																.println("on Main refresh::"
																		+ content);
														try {
															JSONObject jo = SPJsonUtil
																	.getJSONObject((String) content);
															// Only ret_code 0 applies the results; any other
															// code just releases the connection and re-enables
															// requests.
															int reCode = jo
																	.getInt("ret_code");
															if (reCode == 0) {
																if (database4Update == null) {
																	database4Update = ((LebillApplication) getActivity()
																			.getApplication())
																			.getSqliteThreadPool()
																			.getSQLiteDatabase();
																}
																JSONArray ja = jo
																		.getJSONArray("rps");
																if (ja
																		.length() > 0) {
																	for (int i = 0; i < ja
																			.length(); i++) {

																		JSONObject jrp = ja
																				.getJSONObject(i);
																		// Each element of rps becomes a ReceiptPhoto, with
																		// defaults for missing fields: ids -1, masked card
																		// digits, amount 0, isDeal 2 and transactionType 5.
																		ReceiptPhoto rp = new ReceiptPhoto();
																		rp.set_id(jrp
																				.optInt(
																						"_id",
																						-1));
																		rp.setAccountId(jrp
																				.optInt(
																						"accountId",
																						-1));
																		rp.setDevicePhotoId(jrp
																				.optInt(
																						"devicePhotoId",
																						-1));
																		rp.setCardNum4(jrp.optString(
																				"cardNum4",
																				"****"));
																		rp.setCardNum6(jrp
																				.optString(
																						"cardNum6",
																						"******"));
																		long la = jrp
																				.optLong(
																						"amount",
																						0);
																		rp
																				.setAmount(la);
																		rp.setMCC(jrp
																				.optString("MCC"));

																		rp
																				.setIssuerBankId(jrp
																						.optInt(
																								"issuerBankId",
																								-1));
																		rp
																				.setIssuerBankName(jrp
																						.optString("issuerBankName"));
																		rp
																				.setShopName(jrp
																						.optString("shopName"));
																		rp
																				.setCurrencyName(jrp
																						.optString("currencyName"));
																		long rdt = jrp
																				.optLong(
																						"transactionDatetime",
																						-1);
																		rp
																				.setTransactionDatetime(rdt);
																		// A positive time is formatted with
																		// DateUtil.defaultFormat; a missing
																		// transactionDatetime gives -1, so the date becomes
																		// "未知".
																		if (rdt > 0) {
																			String td = DateUtil
																					.defaultFormat(rdt);
																			rp
																					.setTransactionDate(td);
																		} else {
																			rp
																					.setTransactionDate("未知");
																		}
																		rp
																				.setIsDeal(jrp
																						.optInt(
																								"isDeal",
																								2));
																		rp
																				.setTransactionType(jrp
																						.optInt(
																								"transactionType",
																								5));
																		// Every returned photo is stored as uploaded and
																		// stamped with the current time in milliseconds as
																		// its processing time.
																		rp
																				.setIsUpload(1);
																		rp
																				.setDealDatetime(new Date()
																						.getTime());
																		database4Update
																				.update(rp);
																	}
																}
																refreshList();
															}

														} catch (JSONException e) {
															Log
																	.e(
																			"Taker photo e1",
																			e
																					.toString());
														} finally {
															DatabaseUtile
																	.releaseDb(
																			getActivity(),
																			database4Update);
															// Runs for every ret_code and for JSON errors, so
															// later broadcasts can send again.
															refreshFlag = true;
														}
													}

													@Override
													public void onFailure(
															Throwable error) {
														error.printStackTrace();
														refreshFlag = true;
													}
												});

							}
							// Runs right after the post is issued, whether or not anything was
							// sent; the response callback may arrive later.
							DatabaseUtile.releaseDb(getActivity(),
									database4Update);
						}

					}).start();
				}
			} else {
				Toast.makeText(getActivity(), "请连接网络..", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * 接受外界更新list的广播
	 */
	class UpdateListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast carrying PushReceiver's action rebuilds the list from the database.
			refreshList();
		}

	}


}
