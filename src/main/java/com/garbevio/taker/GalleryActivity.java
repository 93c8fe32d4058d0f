/*
 * Shows every receipt photo that shares one takeDate, as a ViewPager of full images above a
 * horizontal strip of thumbnails that stays in step with it. The intent supplies imgSize, takeDate
 * and the starting position; initData loads the photos ordered by devicePhotoId and releases the
 * database, and buildGallery runs only when that position is in range. Tapping a thumbnail moves
 * the pager, and swiping the pager moves the thumbnail highlight; both scroll the strip so the
 * selected thumbnail stays visible. The position field is the selected index that all these
 * handlers share.
 */
package com.garbevio.taker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.fragment.GalleryImageFragment;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GalleryActivity extends Activity {
    /**
     * Thumbnail wrappers and images, at the same indexes as pList.
     */
    private List<LinearLayout> llList;
    private List<ImageView> ivList;
    LinearLayout llReturn, llGallery;
    HorizontalScrollView hScrollView;
    ViewPager viewPager;

    private int imgSize;
    /**
     * Index of the selected photo; -1 when the intent has no "position" extra.
     */
    private int position;
    private List<ReceiptPhoto> pList;
    /**
     * Screen metrics; only widthPixels is used, by setGalleryScoll.
     */
    private DisplayMetrics dm;

    private Intent comingIntent;
    private SPSQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewPager = (ViewPager) findViewById(R.id.gallery_is);
        llGallery = (LinearLayout) findViewById(R.id.gallery_ll_parent);
        hScrollView = (HorizontalScrollView) findViewById(R.id.gallery_gallery);
        llReturn = (LinearLayout) findViewById(R.id.gallery_ll_return);
        llReturn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        comingIntent = getIntent();
        if (comingIntent != null) {
            initData();
            // The gallery is built only for a non-empty list and a position inside it; otherwise
            // the screen stays empty.
            if (position >= 0 && pList != null && pList.size() > 0 && position < pList.size()) {
                buildGallery();
            }
        } else {
            Toast.makeText(GalleryActivity.this, getString(R.string.errorMsg), Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    private void buildGallery() {
        ivList = new ArrayList<ImageView>();
        llList = new ArrayList<LinearLayout>();

        ImageView iv;
        LinearLayout ll;
        // Each photo gets a wrapper that carries the click listener and highlight border. Inside
        // it sits a square image of imgSize with a margin of imgSize/15 on each side: imgSize 150
        // gives margin 10 and a slot 170 wide, the width setGalleryScoll assumes.
        for (int i = 0; i < pList.size(); i++) {
            ll = new LinearLayout(GalleryActivity.this);
            LinearLayout.LayoutParams llp =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            ll.setOnClickListener(new OnGalleryClick(i));
            llGallery.addView(ll, llp);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(imgSize, imgSize);
            int margin = imgSize / 15;
            lp.setMargins(margin, margin, margin, margin);
            iv = new ImageView(GalleryActivity.this);
            iv.setImageBitmap(PhotoUtil.getBitmap(
                    new File(PhotoUtil.file_str + pList.get(i).getDevicePhotoPath()), 3));
            iv.setScaleType(ScaleType.CENTER_CROP);
            ivList.add(iv);
            llList.add(ll);
            ll.addView(iv, lp);
        }
        // Highlights the starting thumbnail.
        llList.get(position).setBackgroundResource(R.drawable.border_image);
        // The page listener is attached after setCurrentItem, so moving to the start page does not
        // call onPageSelected and the strip is not scrolled at start.
        viewPager.setAdapter(new GalleryPagerAdapter(getFragmentManager()));
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new onPagerChange());
    }

    private void initData() {
        // Defaults to -1 when the extra is missing.
        imgSize = comingIntent.getIntExtra("imgSize", -1);
        String takeDate = comingIntent.getStringExtra("takeDate");
        position = comingIntent.getIntExtra("position", -1);

        if (database == null) {
            database = ((LebillApplication) getApplication()).getSqliteThreadPool()
                    .getSQLiteDatabase();
        }
        // String.valueOf turns a missing takeDate into the text "null", which is then escaped as a
        // literal.
        pList = database.query(ReceiptPhoto.class, false,
                "takeDate=" + DatabaseUtils.sqlEscapeString(String.valueOf(takeDate)), null, null,
                "devicePhotoId", null);
        // Released right after this one query; the rest of the screen uses only pList.
        DatabaseUtile.releaseDb(GalleryActivity.this, database);
    }

    // 画廊滚动到对应的位置
    private void setGalleryScoll(int position) {
        // Slot start and end in pixels. With imgSize 150 and position 3, indexS is 510 and indexE
        // is 680. A slot that starts left of the visible area scrolls to its start; one that ends
        // past the right edge scrolls until its end meets that edge.
        int indexS = (imgSize + ((imgSize / 15) * 2)) * position;
        int indexE = imgSize + ((imgSize / 15) * 2) + indexS;
        int scl = hScrollView.getScrollX();
        if (indexS < scl) {
            hScrollView.smoothScrollTo(indexS, 0);
        }
        if (indexE > dm.widthPixels + scl) {
            hScrollView.smoothScrollTo(indexE - dm.widthPixels, 0);
        }
    }

    // 自定义适配器，用于viewPager中图片的切换
    class GalleryPagerAdapter extends FragmentPagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for that photo; FragmentPagerAdapter calls it only
            // when no fragment for the position is already in the manager.
            ReceiptPhoto p = pList.get(position);
            return new GalleryImageFragment(p);
        }

        @Override
        public int getCount() {
            return pList.size();
        }
    }

    // 点击画廊的监听
    class OnGalleryClick implements OnClickListener {

        /**
         * Fixed at creation to the thumbnail's index in pList.
         */
        int index;

        public OnGalleryClick(int index) {
            this.index = index;
        }

        public void onClick(View v) {
            // Tapping the thumbnail that is already selected does nothing. Otherwise the border
            // moves, the page changes and the strip scrolls; setCurrentItem also fires
            // onPageSelected, which finds position already updated and leaves the same state.
            if (position != index) {
                llList.get(position).setBackground(null);
                position = index;
                llList.get(position).setBackgroundResource(R.drawable.border_image);
                viewPager.setCurrentItem(position);
                setGalleryScoll(position);
            }
        }
    }

    // viewPager翻页监听事件类
    class onPagerChange implements OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * A swipe scrolls the strip to the new page's thumbnail, clears the old border and
         * highlights the new one.
         */
        public void onPageSelected(int index) {
            setGalleryScoll(index);
            llList.get(position).setBackground(null);
            position = index;
            llList.get(position).setBackgroundResource(R.drawable.border_image);
        }
    }
}
