package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.db;
import static com.garbevio.taker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.service.HttpDataService;
import com.garbevio.taker.util.PhoneUtil;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiptserver.ReceiptServer;

/** Jobs 10 to 13: upload, online results, push and logos against the receipt server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private ReceiptServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
		app = RuntimeEnvironment.getApplication();
		server = new ReceiptServer(new File("stubs/www"), new File("target/receipt-server-test")).start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void uploadSendsEachNewPhotoInTurnOnWifi() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PhoneUtil.setRegistrationID(app, "reg-1");
		TestSupport.photo("20261201", "a.jpg");
		TestSupport.photo("20261201", "b.jpg");
		Robolectric.buildService(HttpDataService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> db().query(ReceiptPhoto.class, false, "isUpload=1", null, null, null, null).size() == 2);
		List<ReceiptPhoto> rows = db().query(ReceiptPhoto.class, false, null, null, null, "devicePhotoId", null);
		assertEquals(1, rows.get(0).get_id().intValue());
		assertEquals(2, rows.get(1).get_id().intValue());
		assertEquals(1001, rows.get(0).getAccountId().intValue());
		assertEquals(1001, rows.get(1).getAccountId().intValue());
		assertEquals(Integer.valueOf(1001), PhoneUtil.getAccountId(app));
	}
}
