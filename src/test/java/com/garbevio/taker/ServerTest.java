/*
 * Runs the app's network paths against a ReceiptServer that TestSupport starts for each test and
 * tearDown stops after it. upload stores photos, starts HttpDataService and waits until every row
 * is marked uploaded. keyIn posts a result as an operator would, so that a later refresh can fetch
 * it. push sends a broadcast as a push message arrives and idles the main looper, so the
 * receiver's work is done before the asserts. onTop sets the running task, and that task decides
 * whether a notification refreshes the list or starts the main screen.
 */
package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.db;
import static com.garbevio.taker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.fragment.PhotoListFragment;
import com.garbevio.taker.receiver.PushReceiver;
import com.garbevio.taker.service.HttpDataService;
import com.garbevio.taker.util.DateUtil;
import com.garbevio.taker.util.PhoneUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import receiptserver.ReceiptServer;

/** Upload, online results, push and logos against the receipt server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/**
	 * Transaction time shared by the keyed-in and pushed results; the dated label is compared with
	 * DateUtil.defaultFormat of it, not with a fixed text.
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
	public void uploadSendsEachNewPhotoInTurnOnWifi() throws Exception {
		// Wi-Fi is first reported as not connected, so isWifiConnected is seen false; upload then
		// switches it to connected before starting the service.
		wifi(NetworkInfo.State.DISCONNECTED);
		assertFalse(PhoneUtil.isWifiConnected(app));
		upload("20261201", "a.jpg", "b.jpg");
		List<ReceiptPhoto> rows = db().query(ReceiptPhoto.class, false, null, null, null, "devicePhotoId", null);
		// Server ids follow the order the photos were sent in: the first stored photo gets 1, the
		// second 2.
		assertEquals(1, rows.get(0).get_id().intValue());
		assertEquals(2, rows.get(1).get_id().intValue());
		assertEquals(1001, rows.get(0).getAccountId().intValue());
		assertEquals(1001, rows.get(1).getAccountId().intValue());
		// The account id in the answers is also kept through PhoneUtil.
		assertEquals(Integer.valueOf(1001), PhoneUtil.getAccountId(app));
	}

	@Test
	public void refreshBringsAKeyedInResultIntoTheListAndOfflineOnlySaysSo() throws Exception {
		upload("20261202", "c.jpg", "d.jpg", "s3.jpg");
		keyIn(new JSONObject().put("devicePhotoName", "c.jpg").put("cardNum4", "0042")
				.put("cardNum6", "622202").put("amount", 12345).put("MCC", "5812").put("issuerBankId", 1)
				.put("issuerBankName", "中国工商银行").put("shopName", "Shop C").put("currencyName", "RMB")
				.put("transactionDatetime", TIME).put("transactionType", 1).put("isDeal", 1));
		// A result with only isDeal 2 marks s3 as unreadable.
		keyIn(new JSONObject().put("devicePhotoName", "s3.jpg").put("isDeal", 2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.fm_phtot_lv);
		main.sendBroadcast(new Intent(PhotoListFragment.NOTIF_OPENED_4_UPDATE));
		// The refresh is not finished when sendBroadcast returns, so waitFor polls until there are
		// three groups: d alone unprocessed, s3 unreadable and c dated.
		waitFor(() -> list.getAdapter().getCount() == 3);
		ListAdapter groups = list.getAdapter();
		assertEquals(1, ((ViewGroup) groups.getView(0, null, list).findViewById(R.id.item_undeal_body_rl)).getChildCount());
		View unreadable = groups.getView(1, null, list);
		assertEquals("无法识别", ((TextView) unreadable.findViewById(R.id.item_deal_label_tv)).getText());
		// With no card digits known, the card number shows only masks.
		assertEquals("****** ****** ****", ((TextView) unreadable.findViewById(R.id.item_deal_card_cardnum)).getText());
		View dated = groups.getView(2, null, list);
		// cardNum6 and cardNum4 frame a masked middle, and amount 12345 shows as 123.45.
		assertEquals("622202 ****** 0042", ((TextView) dated.findViewById(R.id.item_deal_card_cardnum)).getText());
		assertEquals(DateUtil.defaultFormat(TIME), ((TextView) dated.findViewById(R.id.item_deal_label_tv)).getText());
		assertEquals("RMB:123.45  ", ((TextView) dated.findViewById(R.id.item_deal_label_amount)).getText());
		ReceiptPhoto c = db().query(ReceiptPhoto.class, false, "devicePhotoName='c.jpg'", null, null, null, null).get(0);
		// The refresh leaves c's own device path and take date as they were.
		assertEquals("/20261202/c.jpg", c.getDevicePhotoPath());
		assertEquals("20261202", c.getTakeDate());
		// With no active network the refresh only shows a toast, which is read after idling the
		// looper.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(PhotoListFragment.NOTIF_OPENED_4_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请连接网络..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushStoresTheIdUpdatesItsReceiptOnceAndRefreshesOrOpensTheMainScreen() throws Exception {
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-12"));
		// A registration broadcast stores its id through PhoneUtil.
		assertEquals("reg-12", PhoneUtil.getRegistrationID(app));
		ReceiptPhoto e = TestSupport.photo("20261203", "e.jpg");
		TestSupport.photo("20261203", "f.jpg");
		String result = new JSONObject().put("devicePhotoId", e.getDevicePhotoId()).put("_id", 7).put("cardNum4", "0042")
				.put("amount", 800).put("issuerBankId", 2).put("currencyName", "RMB").put("transactionDatetime", TIME)
				.put("isDeal", 1).toString();
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, result)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "小票已处理");
		push(message);
		assertEquals(1, PushReceiver.notifyCount);
		// Sending the same message again neither notifies again nor raises the count.
		push(message);
		assertEquals(1, PushReceiver.notifyCount);
		List<ReceiptPhoto> rows = db().query(ReceiptPhoto.class, false, null, null, null, "devicePhotoId", null);
		// Only the row whose devicePhotoId is in the message takes its amount and isDeal; f keeps
		// 0.
		assertEquals(800, rows.get(0).getAmount());
		assertEquals(1, rows.get(0).getIsDeal().intValue());
		assertEquals(0, rows.get(1).getIsDeal().intValue());
		// no task of the app's own: nothing to refresh, and opening starts the main screen
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		// getBroadcastIntents records the push intents too, so the push's own action coming last
		// means the receiver sent nothing.
		assertEquals(JPushInterface.ACTION_NOTIFICATION_RECEIVED, lastBroadcast());
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		onTop(new ComponentName(app, MainActivity.class));
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		// With the main screen on top, a notification asks the open list to refresh.
		assertEquals(PhotoListFragment.NOTIF_OPENED_4_UPDATE, lastBroadcast());
		onTop(new ComponentName("com.other.app", "com.other.app.Home"));
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent started = shadowOf(app).getNextStartedActivity();
		// With another app on top, opening starts MainActivity with the START_OPENED_4_UPDATE
		// action, resets the notify count and also broadcasts the refresh.
		assertEquals(PushReceiver.START_OPENED_4_UPDATE, started.getAction());
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, PushReceiver.notifyCount);
		assertEquals(PhotoListFragment.NOTIF_OPENED_4_UPDATE, lastBroadcast());
	}

	@Test
	public void bankLogosFromTheServerShowOnTheCardAndItsDetail() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		TestSupport.processed("20261204", "g.jpg", 1, "中国工商银行", "1111", 5000, "RMB", TIME);
		TestSupport.processed("20261204", "h.jpg", 2, "中国建设银行", "2222", 7000, "RMB", TIME + 1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View card = ((ViewGroup) main.findViewById(R.id.ana_fragment_ll)).getChildAt(1);
		ImageView logo = card.findViewById(R.id.ana_card_iv_bank);
		// The logo is not set at once, so waitFor polls until the 24 px server image replaces the
		// default icon.
		waitFor(() -> isServerLogo(logo));
		card.performClick();
		// The detail screen is built from the intent the card click started, so it gets the same
		// extras.
		AnalysisActivity detail = Robolectric.buildActivity(AnalysisActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView bigLogo = detail.findViewById(R.id.ana_detail_bankLogo);
		waitFor(() -> isServerLogo(bigLogo));
	}

	private void upload(String takeDate, String... names) throws Exception {
		// Permission, registration id and Wi-Fi are all set before the service starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PhoneUtil.setRegistrationID(app, "reg-1");
		wifi(NetworkInfo.State.CONNECTED);
		for (String name : names) {
			TestSupport.photo(takeDate, name);
		}
		Robolectric.buildService(HttpDataService.class).create().startCommand(0, 1);
		// Moving the main looper's clock on by 10 s runs delayed posts as well as pending ones.
		// The wait after it then polls the database until every named photo has isUpload 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> db().query(ReceiptPhoto.class, false, "isUpload=1", null, null, null, null).size() == names.length);
	}

	/** Wi-Fi switched on, connected or not. */
	private void wifi(NetworkInfo.State state) {
		// DetailedState.valueOf(state.name()) works for CONNECTED and DISCONNECTED, which both
		// enums have, and the info is marked available.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private static void keyIn(JSONObject result) throws Exception {
		// Posting this JSON plays the operator entering a result; setDoOutput makes
		// HttpURLConnection send it as a POST.
		HttpURLConnection keyIn = (HttpURLConnection) new URL("http://www.receipts.example:10900/operator/result.json").openConnection();
		keyIn.setDoOutput(true);
		keyIn.getOutputStream().write(result.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the answer is what sends the request; ret_code 0 means the server accepted the
		// result.
		assertEquals("{\"ret_code\":0}", new String(keyIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The stand-in's logos are 24 px wide; the bundled default icon is not. */
	private static boolean isServerLogo(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 24;
	}

	private void push(Intent intent) {
		// The app's package name is added as category, and idling then runs the receiver and
		// whatever it posts to the main looper.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		// Replaces the ActivityManager's task list with this single task.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}
}
