/*
 * onCreate decodes the temporary camera file into the PhotoEditerCanvas. Retake goes back to
 * CameraActivity. Use-picture runs savePhoto, which writes the crop as a JPEG, inserts a
 * ReceiptPhoto row, flags the photo list for reload and clears back to MainActivity.
 */
package com.garbevio.taker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.util.PhotoUtil;
import com.garbevio.taker.view.PhotoEditerCanvas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 裁剪拍好的临时照片，保存到当天的目录并记入数据库，然后回到MainActivity。
 */
public class PhotoEditActivity extends Activity {

    private PhotoEditerCanvas canvas;
    private TextView tvRetake, tvUsePic;
    private SPSQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);

        canvas = (PhotoEditerCanvas) findViewById(R.id.photo_edit_iv_show);
        tvRetake = (TextView) findViewById(R.id.photo_edit_tv_retake);
        tvUsePic = (TextView) findViewById(R.id.photo_edit_tv_use_pic);

        Bitmap bm = BitmapFactory.decodeFile(PhotoUtil.getFile_temp(false).getPath());
        if (bm != null) {
            canvas.setBitmap(bm);
        }

        // 重拍
        tvRetake.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent toCam = new Intent();
                toCam.setClass(PhotoEditActivity.this, CameraActivity.class);
                startActivity(toCam);
                // Finishing keeps this screen off the back stack, so backing out of the camera
                // does not return to a stale crop.
                finish();
            }
        });

        // 使用照片
        tvUsePic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    // 保存裁剪后的照片并记入数据库
    @SuppressLint("SimpleDateFormat")
    private void savePhoto() {
        Bitmap bm = canvas.cutBitmap();
        // 还没有画出照片时裁剪不到，什么都不保存
        if (bm == null) {
            return;
        }
        // Eight digits (year, month, day), used both as the folder name and as takeDate.
        String takeDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Milliseconds since the epoch, so names in one folder differ unless two saves fall in the
        // same millisecond.
        String name = System.currentTimeMillis() + ".jpg";
        File dir = new File(PhotoUtil.file_str + "/" + takeDate + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // If writing throws, no row is inserted and the screen stays open.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(dir,
                    name)));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            ReceiptPhoto photo = new ReceiptPhoto();
            photo.setDevicePhotoName(name);
            // Relative to PhotoUtil.file_str with a leading slash; PhotoActivity rebuilds the full
            // path this way.
            photo.setDevicePhotoPath("/" + takeDate + "/" + name);
            photo.setTakeDate(takeDate);
            photo.setIsUpload(0);
            photo.setIsDeal(0);

            if (database == null) {
                database = ((LebillApplication) getApplication()).getSqliteThreadPool()
                        .getSQLiteDatabase();
            }
            // The table is created on the first save, so no separate setup step is needed.
            if (!database.hasTable(ReceiptPhoto.class)) {
                database.creatTable(ReceiptPhoto.class);
            }
            database.insert(photo);
            // 让小票列表重新加载
            LebillApplication.getInstance().setReloadPhotoList(true);

            Intent toMain = new Intent();
            toMain.setClass(PhotoEditActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity and finishes the
            // screens above it, instead of starting a new one.
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(toMain);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; database may still be null if the error came before
            // it was fetched.
            DatabaseUtile.releaseDb(PhotoEditActivity.this, database);
        }
    }
}
