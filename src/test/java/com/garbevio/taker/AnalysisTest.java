/*
 * Checks the analysis page inside MainActivity and the per-card AnalysisActivity against bank rows
 * and processed receipt photos written straight to the database. Each test seeds data, builds the
 * activity with Robolectric, idles the main looper so queued loading runs, then reads the shown
 * views back as plain strings through cards() and text(). setUp resets static state, so rows and
 * preferences from one test don't carry into the next.
 */
package com.garbevio.taker;

import static com.garbevio.taker.PhotoListTest.JAN;
import static com.garbevio.taker.PhotoListTest.MAR;
import static com.garbevio.taker.TestSupport.processed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevio.framework.common.utils.SPJsonUtil;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.view.AnalysisCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The cards per bank card and one card's detail. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
	}

	@Test
	public void analysisShowsOneColouredCardPerBankCardAndOpensItsDetail() throws Exception {
		// 13041675 is 0xC7000B, so with full alpha the card background reads ffc7000b; 15597568 is
		// 0xEE0000 and reads ffee0000.
		bank("{'bank_id':1,'bank_name':'工商银行','white_logo':'icbc.png','background_color':13041675}");
		bank("{'bank_id':2,'bank_name':'建设银行','white_logo':'ccb.png','background_color':15597568}");
		// Amounts are in cents: the two 1234 rows sum to 1000 + 2550 = 3550, shown as 35.5 with a
		// count of 2.
		processed("20250701", "a1.jpg", 1, "工商银行", "1234", 1000, "RMB", JAN);
		processed("20250701", "a2.jpg", 1, "工商银行", "1234", 2550, "RMB", JAN + 1000);
		processed("20250701", "b1.jpg", 2, "建设银行", "5678", 700, "RMB", MAR);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout cards = main.findViewById(R.id.ana_fragment_ll);
		// Cards come newest transaction first, so the MAR card from 建设银行 precedes the JAN card
		// even though its bank was inserted second.
		assertEquals(Arrays.asList("建设银行 5678 1张 RMB  7.0 ffee0000", "工商银行 1234 2张 RMB  35.5 ffc7000b"), cards(cards));
		// Child 1 is the 工商银行 card, so the started Intent must carry its cardNum4 and the bank row
		// with id 1.
		cards.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AnalysisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1234", ((ReceiptPhoto) next.getSerializableExtra("receiptPhoto")).getCardNum4());
		assertEquals(Integer.valueOf(1), ((Bank) next.getSerializableExtra("bank")).getBank_id());
	}

	@Test
	public void shortColoursArePaddedAndUnknownBanksShowGrey() throws Exception {
		// 26291 is 0x66B3; the expected ff0066b3 shows it is padded to six hex digits, 0066b3,
		// before the alpha.
		bank("{'bank_id':2,'bank_name':'建设银行','white_logo':'ccb.png','background_color':26291}");
		processed("20250702", "c1.jpg", 2, "建设银行", "5678", 700, "RMB", JAN);
		// Banks 99 and 98 have no bank row, so their cards are labelled 未知 in grey ff858585 and
		// expected with count 0 and total 0.0; the empty cardNum4 leaves two spaces in its label.
		processed("20250702", "u1.jpg", 99, "某银行", "4321", 500, "RMB", MAR);
		processed("20250702", "u2.jpg", 98, "某银行", "", 600, "RMB", MAR + 1000);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout cards = main.findViewById(R.id.ana_fragment_ll);
		// Newest first: u2 at MAR + 1000, then u1 at MAR, then c1 at JAN.
		assertEquals(Arrays.asList("未知  0张 RMB  0.0 ff858585", "未知 4321 0张 RMB  0.0 ff858585", "建设银行 5678 1张 RMB  7.0 ff0066b3"),
				cards(cards));
		// Builds a card through the attribute-set constructor; passing shows only that this path
		// does not throw.
		new AnalysisCardView(main, Robolectric.buildAttributeSet().build());
		ImageView logo = cards.getChildAt(0).findViewById(R.id.ana_card_iv_bank);
		// A bank with no row gets default_bank_icon as its logo.
		assertEquals(R.drawable.default_bank_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cardDetailListsEachDateWithTotalsAndUpCloses() throws Exception {
		Bank bank = new Bank();
		bank.setBank_id(1);
		bank.setBank_name("工商银行");
		// The Intent carries this row and a Bank built in code, not one read back from the
		// database.
		ReceiptPhoto card = processed("20250703", "d1.jpg", 1, "工商银行", "1234", 1000, "RMB", JAN);
		processed("20250703", "d2.jpg", 1, "工商银行", "1234", 300, "USD", JAN - 1000);
		processed("20250703", "d5.jpg", 1, "工商银行", "1234", 250, "RMB", JAN + 1000);
		processed("20250703", "d3.jpg", 1, "工商银行", "1234", 2550, "RMB", MAR);
		processed("20250703", "d4.jpg", 1, "工商银行", "5678", 999, "RMB", MAR);
		Intent intent = new Intent().putExtra("receiptPhoto", card).putExtra("bank", bank);
		Activity detail = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
		assertEquals("工商银行 1234", text(detail.getWindow().getDecorView(), R.id.ana_detail_bankName));
		// The headline sums only the RMB rows of card 1234: 1000 + 250 + 2550 = 3800 cents, 38.0;
		// the 300 USD row and the 5678 row are left out.
		assertEquals("38.0", text(detail.getWindow().getDecorView(), R.id.ana_detail_amount));
		LinearLayout days = detail.findViewById(R.id.ana_detail_ll);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < days.getChildCount(); i++) {
			View day = days.getChildAt(i);
			shown.add(text(day, R.id.item_deal_label_tv) + " " + ((ViewGroup) day.findViewById(R.id.item_deal_body_rl)).getChildCount()
					+ " " + text(day, R.id.item_deal_label_amount));
		}
		// Months come newest first; January holds three rows, totalled per currency as 1000 + 250
		// = 1250 RMB (12.5) and 300 USD (3.0).
		assertEquals(Arrays.asList("2025年03月 1 RMB:25.5  ", "2025年01月 3 RMB:12.5  USD:3.0  "), shown);
		// Selecting the home item ends the activity.
		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(detail.isFinishing());
		ReceiptPhoto usdOnly = processed("20250703", "d6.jpg", 1, "工商银行", "9999", 400, "USD", MAR);
		intent = new Intent().putExtra("receiptPhoto", usdOnly).putExtra("bank", bank);
		detail = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
		// A card with only USD rows shows 0.0 as its headline yet still lists its one month.
		assertEquals("0.0", text(detail.getWindow().getDecorView(), R.id.ana_detail_amount));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ana_detail_ll)).getChildCount());
	}

	/**
	 * JSONObject accepts the single-quoted keys and values; toBean fills the Bank by field name
	 * before the row is inserted.
	 */
	private static void bank(String json) throws Exception {
		Bank bank = new Bank();
		SPJsonUtil.toBean(bank, new JSONObject(json));
		TestSupport.db().insert(bank);
	}

	/** Each card as its label, count, RMB total and bank colour. */
	private static List<String> cards(LinearLayout cards) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cards.getChildCount(); i++) {
			View card = cards.getChildAt(i);
			// Integer.toHexString of an opaque ARGB colour gives eight digits starting with ff,
			// which is the form the expected strings use.
			int colour = ((ColorDrawable) card.findViewById(R.id.ana_bank_layout).getBackground()).getColor();
			shown.add(text(card, R.id.ana_card_bankLabel) + " " + text(card, R.id.ana_card_transactionDatetime) + " "
					+ text(card, R.id.ana_totalamount_tv) + " " + Integer.toHexString(colour));
		}
		return shown;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
