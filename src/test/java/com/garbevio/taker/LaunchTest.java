/*
 * Checks WelcomeActivity's first run: it writes six bank rows, stores bank version 3 and clears
 * the first-login flag, then starts MainActivity one second later and finishes. The second test
 * shows that this seeding does not run again on a later launch.
 */
package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.util.PhoneUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WelcomeActivity seeds the banks once and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
		app = RuntimeEnvironment.getApplication();
	}

	private List<Bank> banks() {
		// Ordered by bank_id, so list positions line up with the ids checked below.
		return db().query(Bank.class, false, null, null, null, "bank_id", null);
	}

	@Test
	public void firstLaunchSeedsBanksAndOpensMainAfterOneSecond() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		List<Bank> banks = banks();
		assertEquals(6, banks.size());
		assertEquals("中国工商银行", banks.get(0).getBank_name());
		assertEquals(13041675, banks.get(0).getBackground_color().intValue());
		assertEquals("交通银行", banks.get(5).getBank_name());
		assertEquals(3L, PhoneUtil.getBankVersion(app));
		assertFalse(PhoneUtil.isFirstLogin(app));
		assertEquals("", PhoneUtil.getRegistrationID(app));
		// Nothing has started at 900 ms; the next 100 ms brings the clock to exactly 1000 ms, when
		// MainActivity must start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void seedIsNotRetriedOnceItRan() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// With bank 2 deleted, a second launch leaves five rows with id 3 second, so it did not
		// seed the banks again.
		db().delete(Bank.class, "bank_id=2");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		List<Bank> banks = banks();
		assertEquals(5, banks.size());
		assertEquals(3, banks.get(1).getBank_id().intValue());
	}
}
