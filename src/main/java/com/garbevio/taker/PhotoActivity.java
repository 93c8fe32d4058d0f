/*
 * Decodes the file named by the intent's photoPath extra through PhotoUtil.getBitmap and sets it
 * on the single ImageView once, in onCreate.
 */
package com.garbevio.taker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbevio.taker.util.PhotoUtil;

import java.io.File;

/**
 * 显示一张小票照片，路径来自"photoPath"（接在PhotoUtil.file_str之后）。
 */
public class PhotoActivity extends Activity {

    private ImageView ivShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ivShow = (ImageView) findViewById(R.id.photo_show_iv);
        String photoPath = getIntent().getStringExtra("photoPath");
        // Plain string concatenation, so photoPath must start with a separator, as the
        // "/date/name" paths stored by PhotoEditActivity do.
        ivShow.setImageBitmap(PhotoUtil.getBitmap(new File(PhotoUtil.file_str + photoPath), 1));
    }
}
