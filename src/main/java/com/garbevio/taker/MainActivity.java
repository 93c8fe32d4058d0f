/*
 * Hosts the two main pages in a ViewPager and keeps the bottom navigation in step with them. A tap
 * on a nav item moves the pager and a swipe reports onPageSelected; both paths end in
 * setNavSelect, which recolors the two labels and their underline bars. The camera item opens
 * CameraActivity, the refresh menu item sends a broadcast, and onCreate also starts
 * HttpDataService.
 */
package com.garbevio.taker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevio.taker.fragment.AnalysisFragment;
import com.garbevio.taker.fragment.PhotoListFragment;
import com.garbevio.taker.service.HttpDataService;
import com.garbevio.taker.util.ColorUtil;

/**
 * 主页面：小票盒和报表两页，底部导航切换，拍照按钮打开CameraActivity。
 */
public class MainActivity extends Activity {

    private ViewPager viewPager;
    private LinearLayout llPhotobox, llDetail, llCam;
    private TextView tvPhotobox, tvDetail;
    private View vPhotoboxSelect, vDetailSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        llPhotobox = (LinearLayout) findViewById(R.id.main_layout_photobox);
        llDetail = (LinearLayout) findViewById(R.id.main_layout_detail);
        llCam = (LinearLayout) findViewById(R.id.main_layout_cam);
        tvPhotobox = (TextView) findViewById(R.id.main_tv_nav_photobox);
        tvDetail = (TextView) findViewById(R.id.main_tv_nav_detail);
        vPhotoboxSelect = findViewById(R.id.main_nav_photobax_select);
        vDetailSelect = findViewById(R.id.main_nav_detail_select);

        viewPager.setAdapter(new MainPagerAdapter(getFragmentManager()));
        viewPager.setOnPageChangeListener(new OnMainPageChange());
        // The pager opens on page 0 without calling onPageSelected, so the nav is colored by hand
        // once here.
        setNavSelect(0);

        llPhotobox.setOnClickListener(new OnNavClick(0));
        llDetail.setOnClickListener(new OnNavClick(1));
        llCam.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent toCam = new Intent();
                toCam.setClass(MainActivity.this, CameraActivity.class);
                startActivity(toCam);
            }
        });

        // 启动上传服务
        startService(new Intent(this, HttpDataService.class));
    }

    // 设置导航的选中状态：0小票盒，1报表
    private void setNavSelect(int index) {
        // Any index other than 0 selects the report tab. Each branch sets all four views, so the
        // result does not depend on the previous state.
        if (index == 0) {
            tvPhotobox.setTextColor(ColorUtil.getNavSelect());
            vPhotoboxSelect.setBackgroundColor(ColorUtil.getNavSelect());
            tvDetail.setTextColor(ColorUtil.getNavBg());
            vDetailSelect.setBackgroundColor(ColorUtil.getNavBg());
        } else {
            tvDetail.setTextColor(ColorUtil.getNavSelect());
            vDetailSelect.setBackgroundColor(ColorUtil.getNavSelect());
            tvPhotobox.setTextColor(ColorUtil.getNavBg());
            vPhotoboxSelect.setBackgroundColor(ColorUtil.getNavBg());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_refresh) {
            // 向服务器查询处理结果
            sendBroadcast(new Intent(PhotoListFragment.NOTIF_OPENED_4_UPDATE));
            // The click is consumed here; the update itself is done by whatever receivers
            // registered for the broadcast just sent.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 导航点击的监听
    class OnNavClick implements OnClickListener {

        int index;

        public OnNavClick(int index) {
            this.index = index;
        }

        public void onClick(View v) {
            // When the page actually changes, setCurrentItem also calls onPageSelected, so
            // setNavSelect may run twice; it only sets colors, so the repeat is harmless.
            viewPager.setCurrentItem(index);
            setNavSelect(index);
        }
    }

    // viewPager翻页监听事件类
    class OnMainPageChange implements OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int index) {
            // Covers swipes, which do not go through OnNavClick.
            setNavSelect(index);
        }
    }

    // 主页面的两页：0小票盒，1报表
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * position yet, so each page is built once and then reused.
         */
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the report page.
            if (position == 0) {
                return new PhotoListFragment().newInstance();
            }
            return new AnalysisFragment();
        }

        @Override
        public int getCount() {
            // Must match the positions that getItem and setNavSelect handle; a third page would
            // show the report fragment and color the report tab.
            return 2;
        }
    }
}
