/*
 * Builds MainActivity over photos stored by TestSupport, then reads the photo list back from the
 * adapter's views, where each adapter row is a whole group of cards. groups tells unprocessed rows
 * from processed ones by whether a deal label is there. delete calls the list fragment's context
 * menu handler directly. A last test opens PhotoActivity on one path and checks the image it
 * shows.
 */
package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.fragment.PhotoListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The photo list and one photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	/**
	 * Transaction times of the processed photos; the expected labels put JAN in the 2025年01月 group
	 * and MAR in 2025年03月.
	 */
	static final long JAN = 1736500000000L;
	static final long MAR = 1741170000000L;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
	}

	@Test
	public void listGroupsPhotosSumsEachDateAndDeletesFromTheMenu() throws Exception {
		TestSupport.photo("20250501", "new1.jpg");
		TestSupport.photo("20250501", "new2.jpg");
		ReceiptPhoto odd = TestSupport.processed("20250501", "odd.jpg", 1, "工行", "1111", 900, "RMB", MAR);
		odd.setIsDeal(2);
		odd.setTransactionType(5);
		// isDeal 2 takes odd out of the March group into its own 无法识别 group, so its 900 counts in
		// no month's sum.
		db().update(odd);
		TestSupport.processed("20250501", "a.jpg", 1, "工行", "1234", 1000, "RMB", JAN);
		TestSupport.processed("20250501", "b.jpg", 1, "工行", "1234", 300, "USD", JAN + 1000);
		TestSupport.processed("20250501", "c.jpg", 2, "建行", "5678", 250, "RMB", JAN + 2000);
		TestSupport.processed("20250501", "d.jpg", 2, "建行", "5678", 700, "RMB", MAR);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper lets the list fill before its adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.fm_phtot_lv);
		assertEquals(Arrays.asList("2", "无法识别 1", "2025年03月 1", "2025年01月 3"), groups(list));
		// Amounts are kept in hundredths. d's 700 gives RMB 7.0. In January, a's 1000 plus c's 250
		// gives RMB 12.5, and b's 300 shows apart as USD 3.0, since each currency is summed on its
		// own.
		assertEquals("RMB:7.0  ", text(list, 2, R.id.item_deal_label_amount));
		assertEquals("RMB:12.5  USD:3.0  ", text(list, 3, R.id.item_deal_label_amount));

		delete(main, odd);
		assertEquals(Arrays.asList("2", "2025年03月 1", "2025年01月 3"), groups(list));
		assertTrue(db().query(ReceiptPhoto.class, false, "devicePhotoName='odd.jpg'", null, null, null, null).isEmpty());

		// Row 0 is the unprocessed group; its first card is new2, the photo added last, and its
		// path goes out as the photoPath extra.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_undeal_card_img).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/20250501/new2.jpg", next.getStringExtra("photoPath"));
	}

	@Test
	public void deletingTheLastPhotoEmptiesTheListAndShowsTheTips() throws Exception {
		ReceiptPhoto only = TestSupport.photo("20250503", "only.jpg");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.fm_phtot_lv);
		assertEquals(1, list.getAdapter().getCount());
		delete(main, only);
		// With no photo left, the fragment drops the adapter rather than keeping an empty one, and
		// the tips image shows.
		assertNull(list.getAdapter());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fm_phtot_iv).getVisibility());
	}

	/** Deletes the photo as its card's long-press menu does. */
	private static void delete(Activity main, ReceiptPhoto photo) {
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PhotoListFragment) {
				// The item's id carries the photo's devicePhotoId, and its group id is set to 0.
				RoboMenuItem delete = new RoboMenuItem(photo.getDevicePhotoId());
				delete.setGroupId(0);
				f.onContextItemSelected(delete);
			}
		}
	}

	@Test
	public void photoScreenShowsTheFileOfItsPath() throws Exception {
		TestSupport.photo("20250502", "one.jpg");
		TestSupport.photo("20250502", "two.jpg");
		Intent intent = new Intent().putExtra("photoPath", "/20250502/two.jpg");
		Activity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		ImageView shown = photo.findViewById(R.id.photo_show_iv);
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The shown bitmap is checked at 60x40, the size of the file at that photoPath.
		assertEquals(60, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
	}

	/** Each group as its label (none for unprocessed) and its number of photos. */
	private static List<String> groups(ListView list) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(R.id.item_deal_label_tv);
			// A processed row has a deal label and keeps its cards in item_deal_body_rl. An
			// unprocessed row has none and uses item_undeal_body_rl. In both cases the body's
			// child count is the number of cards.
			View body = row.findViewById(label == null ? R.id.item_undeal_body_rl : R.id.item_deal_body_rl);
			groups.add((label == null ? "" : label.getText() + " ") + ((android.view.ViewGroup) body).getChildCount());
		}
		return groups;
	}

	private static String text(ListView list, int row, int id) {
		// getView with a null convertView inflates a fresh row, so each call reads the row as it
		// is bound now.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
