/*
 * Runs a full-screen camera capture. SurfaceHolderCallback opens the camera when the surface is
 * created, starts a portrait preview with autofocus when it changes, and releases the camera when
 * the surface is destroyed. Tapping the preview refocuses; the shutter button takes one JPEG,
 * rotates it 90 degrees, writes it to PhotoUtil's temp file at quality 20, then opens
 * PhotoEditActivity with the EDIT_PHOTO action and finishes. On first use a tips overlay hides the
 * shutter until dismissed. A ToneGenerator shared by the focus and shutter callbacks beeps, is
 * created lazily and is released in onDestroy.
 */
package com.garbevio.taker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbevio.taker.util.ActionUtil;
import com.garbevio.taker.util.PhoneUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements AutoFocusCallback so the activity itself can be passed to autoFocus.
 */
public class CameraActivity extends Activity implements AutoFocusCallback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Holds an open camera from surfaceCreated to surfaceDestroyed and is null outside that span.
     */
    private Camera myCamera;
    private ImageButton btShutter;
    private ImageView ivTips;
    private RelativeLayout rlTips;
    private Button btTips;
    /**
     * Read only in onActivityResult; while it is null, a returned result is ignored.
     */
    private Uri outUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        ivTips = (ImageView) findViewById(R.id.cam_iv_tips);
        rlTips = (RelativeLayout) findViewById(R.id.cam_rl_tips);
        btTips = (Button) findViewById(R.id.cam_bt_tips);
        btShutter = (ImageButton) findViewById(R.id.cam_bt_shutter);
        surfaceView = (SurfaceView) findViewById(R.id.cam_sv);
        // Registers the surface callback, which opens the camera once the surface exists.
        initSurfaceView();

        // 显示提示
        if (PhoneUtil.isFirstCam(this)) {
            btShutter.setVisibility(View.GONE);
            btTips.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ivTips.setVisibility(View.GONE);
                    rlTips.setVisibility(View.GONE);
                    btShutter.setVisibility(View.VISIBLE);
                    PhoneUtil.setFirstCam(CameraActivity.this, false);
                }
            });
        } else {
            ivTips.setVisibility(View.GONE);
            rlTips.setVisibility(View.GONE);
        }

        btShutter.setOnClickListener(new ShutterClick());
    }

    private void initSurfaceView() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolderCallback());
        surfaceView.setOnClickListener(new SurfaceViewClick());
    }

    /**
     * Gates both the focus and shutter beeps; the tone generator is still created when it is
     * false.
     */
    boolean hasSound = true;// 是否有声音
    /**
     * Created on the first successful focus or shutter event and shared by both callbacks.
     */
    private ToneGenerator tone;

    // 对焦完成的回调
    public void onAutoFocus(boolean success, Camera camera) {
        // Only a successful focus beeps; a failed focus is silent.
        if (success) {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            if (hasSound) {
                tone.startTone(ToneGenerator.TONE_PROP_BEEP);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
        super.onDestroy();
    }

    /**
     * Set after the first takePicture so later shutter taps are ignored; nothing in this class
     * resets it, so each activity instance takes one picture.
     */
    boolean isShut = false;

    // 拍照按钮的监听
    class ShutterClick implements OnClickListener {
        public void onClick(View v) {
            if (!isShut) {
                // Passes the shutter callback for the beep, no raw callback, and the jpeg callback
                // that saves the image.
                myCamera.takePicture(shutterCallback, null, jpeg);
                isShut = true;
            }
        }
    }

    /**
     * Plays a different beep (BEEP2) from the focus beep at the moment of capture.
     */
    private ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            if (hasSound) {
                tone.startTone(ToneGenerator.TONE_PROP_BEEP2);
            }
        }
    };

    @SuppressLint("SdCardPath")
    private PictureCallback jpeg = new PictureCallback() {
        // Decodes the JPEG bytes and rotates them 90 degrees with filtering, so the saved image
        // has the same portrait orientation as the preview set in surfaceChanged.
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix m = new Matrix();
                m.postRotate(90);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

                System.out.println("fo:::" + bm.getHeight());
                System.out.println("fo:::" + bm.getWidth());

                File file = PhotoUtil.getFile_temp(true);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // Captured photos are compressed at quality 20, while images from onActivityResult
                // are written at 100.
                bm.compress(Bitmap.CompressFormat.JPEG, 20, bos);

                bos.flush();
                bos.close();

                // Starts the editor and then finishes, so going back does not return to the
                // camera.
                Intent toCamShow = new Intent();
                toCamShow.setAction(ActionUtil.EDIT_PHOTO);
                toCamShow.setClass(CameraActivity.this, PhotoEditActivity.class);
                startActivity(toCamShow);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10890 with RESULT_OK is handled here; every result still goes on to the
        // superclass.
        if (requestCode == 10890 && resultCode == RESULT_OK) {
            if (outUri != null) {
                try {
                    // Reads the image at outUri through the content resolver and, unlike a
                    // captured photo, saves it without rotation.
                    Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(
                            outUri));
                    System.out.println(bm.getHeight());
                    System.out.println(bm.getWidth());

                    File file = PhotoUtil.getFile_temp(false);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                    bos.close();

                    Intent toCamShow = new Intent();
                    toCamShow.setAction(ActionUtil.EDIT_PHOTO);
                    toCamShow.setClass(CameraActivity.this, PhotoEditActivity.class);
                    startActivity(toCamShow);
                    finish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 有关surfaceView的监听
    class SurfaceHolderCallback implements Callback {
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the default camera only when none is held, then binds its preview to this
            // surface.
            if (myCamera == null) {
                myCamera = Camera.open();
                try {
                    myCamera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Runs on every surface size change: sets portrait orientation, starts the preview and
            // requests a focus whose result reaches onAutoFocus.
            myCamera.setDisplayOrientation(90);
            myCamera.startPreview();
            myCamera.autoFocus(CameraActivity.this);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops and releases the camera, then clears the field so the next surfaceCreated
            // opens it again.
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    // surfaceView被点击时触发 对焦
    class SurfaceViewClick implements OnClickListener {
        public void onClick(View v) {
            // Each tap on the preview requests a new focus; a successful one beeps through
            // onAutoFocus.
            myCamera.autoFocus(CameraActivity.this);
        }
    }
}
