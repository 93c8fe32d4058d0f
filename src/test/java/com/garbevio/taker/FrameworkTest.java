/*
 * Pins down the framework behaviour the app depends on, each test running on fresh static state
 * against a ReceiptServer that setUp starts and tearDown stops. It covers settings kept by
 * PhoneUtil, ORM grouping, sums and partial updates, SPJsonUtil's conversion to field types, and
 * HTTP failures reaching the handler on the main thread.
 */
package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.processed;
import static com.garbevio.taker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.garbevio.framework.common.utils.SPJsonUtil;
import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.db.entity.SPHashMap;
import com.garbevio.framework.network.SPHttpClient;
import com.garbevio.framework.network.SPHttpResponseHandler.SPHttpResponseHandler;
import com.garbevio.framework.network.SPRequestParams;
import com.garbevio.framework.preference.impl.SPSharePreference;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiptserver.ReceiptServer;

/** Settings kept, and the framework rules the app rests on: ORM, JSON conversion, HTTP failures. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * Epoch milliseconds used as transactionDatetime; the offsets of 1000 and 2000 decide the row
	 * order.
	 */
	private static final long TIME = 1768000000000L;
	private ReceiptServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void settingsOutliveTheirInstanceAndARestart() throws Exception {
		PhoneUtil.setAccountId(app, 1007);
		PhoneUtil.setFirstCam(app, false);
		PhoneUtil.setFirstLogin(app, false);
		PhoneUtil.setBankVersion(app, 3L);
		PhoneUtil.setRegistrationID(app, "reg-14");
		// A second instance that loads its config sees the values under the keys accountId,
		// isFirstCam, isFirstLogin, bank_version and RegistrationID, so they are held in storage
		// and not only in PhoneUtil's memory.
		SPSharePreference later = SPSharePreference.getInstance(app);
		later.loadConfig();
		assertEquals(1007, later.getInt("accountId", -1));
		assertFalse(later.getBoolean("isFirstCam", true));
		assertFalse(later.getBoolean("isFirstLogin", true));
		assertEquals(3L, later.getLong("bank_version", 0L));
		assertEquals("reg-14", later.getString("RegistrationID", null));
		// Once statics are reset, as after a process restart, the getters must still return the
		// stored values.
		TestSupport.freshStatics();
		assertEquals(Integer.valueOf(1007), PhoneUtil.getAccountId(app));
		assertFalse(PhoneUtil.isFirstCam(app));
		assertFalse(PhoneUtil.isFirstLogin(app));
		assertEquals(3L, PhoneUtil.getBankVersion(app));
		assertEquals("reg-14", PhoneUtil.getRegistrationID(app));
	}

	@Test
	public void ormGroupsInOrderSumsAndUpdatesOnlyPresentColumns() throws Exception {
		SPSQLiteDatabase db = TestSupport.db();
		ReceiptPhoto first = processed("20261205", "m.jpg", 1, "中国工商银行", "1111", 1000, "RMB", TIME);
		processed("20261205", "n.jpg", 1, "中国工商银行", "1111", 2550, "RMB", TIME + 1000);
		processed("20261205", "o.jpg", 2, "中国建设银行", "2222", 700, "RMB", TIME + 2000);
		// Grouping by issuerBankId and cardNum4 turns three rows into one per card, and sorting by
		// transactionDatetime desc puts 2222 (TIME + 2000) first.
		List<ReceiptPhoto> cards = db.query(ReceiptPhoto.class, false, "isDeal=1", "issuerBankId,cardNum4", null, "transactionDatetime desc", null);
		assertEquals(2, cards.size());
		assertEquals("2222", cards.get(0).getCardNum4());
		assertEquals("1111", cards.get(1).getCardNum4());
		// Raw SQL rows come back as SPHashMap keyed by column alias; for card 1111 the sum is 1000
		// + 2550 = 3550 over 2 rows.
		SPHashMap<String> sums = db.query("SELECT SUM(amount) sum,count(1) count from ReceiptPhoto where cardNum4 = ?", new String[] {"1111"}).get(0);
		assertEquals(3550f, sums.getFloat("sum"), 0f);
		assertEquals(2, sums.getInt("count"));
		ReceiptPhoto change = new ReceiptPhoto();
		change.setDevicePhotoId(first.getDevicePhotoId());
		change.setShopName("Shop M");
		// Only the key and shopName are set here; the checks after it show that the columns of the
		// null fields kept their values.
		db.update(change);
		ReceiptPhoto row = db.query(ReceiptPhoto.class, false, "devicePhotoId=" + first.getDevicePhotoId(), null, null, null, null).get(0);
		assertEquals("Shop M", row.getShopName());
		assertEquals("m.jpg", row.getDevicePhotoName());
		assertEquals("中国工商银行", row.getIssuerBankName());
		assertEquals(Long.valueOf(TIME), row.getTransactionDatetime());
	}

	@Test
	public void jsonNumbersAndTextBecomeTheFieldTypes() throws Exception {
		ReceiptPhoto photo = new ReceiptPhoto();
		// "_id" and "uploadDate" arrive as strings and become Integer and Long, while cardNum4
		// arrives as the number 42 and becomes "42".
		SPJsonUtil.toBean(photo, new JSONObject().put("_id", "12").put("accountId", 1001).put("uploadDate", "1768000000")
				.put("transactionDatetime", TIME).put("cardNum4", 42).put("shopName", "Shop P"));
		assertEquals(Integer.valueOf(12), photo.get_id());
		assertEquals(Integer.valueOf(1001), photo.getAccountId());
		assertEquals(Long.valueOf(1768000000L), photo.getUploadDate());
		assertEquals(Long.valueOf(TIME), photo.getTransactionDatetime());
		assertEquals("42", photo.getCardNum4());
		assertEquals("Shop P", photo.getShopName());
	}

	@Test
	public void noServerAndAnErrorStatusReachOnFailureOnTheMainThread() throws Exception {
		List<Throwable> failures = new ArrayList<>();
		SPHttpResponseHandler handler = new SPHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				// Failures are counted only when they are delivered on the main looper, so
				// reaching two proves both callbacks ran there.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					failures.add(error);
				}
			}
		};
		// Loopback port 1 is expected to refuse the connection; the next request must instead fail
		// with a 404 status.
		new SPHttpClient().post("http://127.0.0.1:1/LeBill/receipt/getDeal.json", new SPRequestParams(), handler);
		new SPHttpClient().post("http://www.receipts.example:10900/LeBill/none.json", new SPRequestParams(), handler);
		waitFor(() -> failures.size() == 2);
		assertTrue(failures.toString().contains("HTTP status 404"));
	}
}
