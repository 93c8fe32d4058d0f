/*
 * Opens GalleryActivity for take date 20250601, starting at position 0 with imgSize 150, over five
 * seeded photos: four of that date and one of another. The tests read the thumbnail strip, mark
 * which thumbnail has the border_image background, and read page fields from the ViewPager's
 * fragments. The controller is kept so that one test can recreate the activity.
 */
package com.garbevio.taker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The gallery of one take date, and its thumbnail strip's scrolling. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private ActivityController<GalleryActivity> controller;
	private Activity gallery;
	private LinearLayout strip;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
		TestSupport.processed("20250601", "g1.jpg", 1, "工行", "1234", 1250, "RMB", PhotoListTest.JAN);
		TestSupport.photo("20250601", "g2.jpg");
		TestSupport.processed("20250601", "g3.jpg", 2, "建行", "5678", 800, "RMB", PhotoListTest.MAR);
		TestSupport.photo("20250602", "other.jpg");
		// g4 is inserted after a photo of another date, yet it still joins the 20250601 strip as
		// its fourth thumbnail.
		TestSupport.photo("20250601", "g4.jpg");
		Intent intent = new Intent().putExtra("takeDate", "20250601").putExtra("position", 0).putExtra("imgSize", 150);
		controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
		gallery = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		strip = gallery.findViewById(R.id.gallery_ll_parent);
	}

	@Test
	public void galleryShowsTheDatesPhotosAndPagingMovesTheHighlight() {
		assertEquals(4, strip.getChildCount());
		assertEquals("1000", highlights());
		assertEquals("尾号：1234", page(0, R.id.gallery_tv_last4));
		// 1250 cents shows as 12.5.
		assertEquals("消费：12.5", page(0, R.id.gallery_tv_fee));
		((ViewPager) gallery.findViewById(R.id.gallery_is)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0100", highlights());
		// Page 1 is g2, which has no recognition result, so its last-4 field is blank and its fee
		// is 0.0.
		assertEquals("尾号：", page(1, R.id.gallery_tv_last4));
		assertEquals("消费：0.0", page(1, R.id.gallery_tv_fee));
	}

	@Test
	public void clickingAThumbnailScrollsItsSlotIntoView() {
		HorizontalScrollView scroll = gallery.findViewById(R.id.gallery_gallery);
		strip.getChildAt(2).performClick();
		// One second of idling gives the scroll time to settle before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0010", highlights());
		// the third slot ends at 510: its end meets the right edge
		assertEquals(510 - scroll.getWidth(), scroll.getScrollX());
		strip.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The expected values imply slots 170 wide: slot 2 ends at 3 × 170 = 510, and clicking
		// slot 1 scrolls back until its start, 1 × 170, meets the left edge.
		assertEquals(170, scroll.getScrollX());
	}

	@Test
	public void aRecreatedGalleryShowsItsPagesAgain() {
		// recreate destroys and rebuilds the activity; page 0 must then show its data again.
		controller.recreate();
		gallery = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("尾号：1234", page(0, R.id.gallery_tv_last4));
	}

	private String highlights() {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			View thumb = strip.getChildAt(i);
			marks.append(thumb.getBackground() != null
					&& shadowOf(thumb.getBackground()).getCreatedFromResId() == R.drawable.border_image ? 1 : 0);
		}
		return marks.toString();
	}

	private String page(int position, int id) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
		// page, so this finds the fragment at a position.
		View view = gallery.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_is + ":" + position).getView();
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
