/*
 * Builds MainActivity over a fresh database and walks its controls: two pages, PhotoListFragment
 * then AnalysisFragment, and HttpDataService started on creation. Tapping the detail tab and
 * paging the ViewPager both recolour the tab labels, giving ColorUtil's select colour to the
 * current one and its nav background colour to the other. The camera button starts CameraActivity,
 * and the refresh menu item sends the NOTIF_OPENED_4_UPDATE broadcast.
 */
package com.garbevio.taker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import com.garbevio.taker.fragment.AnalysisFragment;
import com.garbevio.taker.fragment.PhotoListFragment;
import com.garbevio.taker.service.HttpDataService;
import com.garbevio.taker.util.ColorUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The main screen's pages, tabs, camera button, refresh item and upload service. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
		app = RuntimeEnvironment.getApplication();
		// Called only for its side effect; the database it returns is not used here.
		TestSupport.db();
	}

	@Test
	public void tabsSwitchPagesAndButtonsStartCameraRefreshAndUpload() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> pages = main.getFragmentManager().getFragments();
		assertEquals(2, pages.size());
		assertTrue(pages.get(0) instanceof PhotoListFragment);
		assertTrue(pages.get(1) instanceof AnalysisFragment);
		assertEquals(HttpDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		TextView photobox = (TextView) main.findViewById(R.id.main_tv_nav_photobox);
		TextView detail = (TextView) main.findViewById(R.id.main_tv_nav_detail);
		main.findViewById(R.id.main_layout_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(ColorUtil.getNavSelect(), detail.getCurrentTextColor());
		assertEquals(ColorUtil.getNavBg(), photobox.getCurrentTextColor());
		// Paging the ViewPager directly, with no tab click, must recolour the tabs too.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ColorUtil.getNavSelect(), photobox.getCurrentTextColor());
		assertEquals(ColorUtil.getNavBg(), detail.getCurrentTextColor());

		main.findViewById(R.id.main_layout_cam).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A RoboMenu receives the inflated items, so the refresh item can be found by id and
		// selected.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.actionbar_refresh)));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the most recent broadcast is checked.
		assertEquals(PhotoListFragment.NOTIF_OPENED_4_UPDATE, sent.get(sent.size() - 1).getAction());
	}
}
