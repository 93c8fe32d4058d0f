/*
 * Drives CameraActivity without a real camera. One test follows the first-use tips: the tips are
 * shown and the shutter hidden until the tips button is pressed, after which PhoneUtil reads the
 * first-camera flag as false. The other test feeds a JPEG straight into the activity's private
 * picture callback and checks the saved temp file and the editor it opens. Native graphics mode is
 * needed so that Bitmap compress and decode give real sizes.
 */
package com.garbevio.taker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.garbevio.taker.util.ActionUtil;
import com.garbevio.taker.util.PhoneUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The camera's first-use tips and a picture saved rotated for the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
	}

	@Test
	public void firstUseShowsTipsAndHidesShutterUntilDismissed() {
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		View shutter = cam.findViewById(R.id.cam_bt_shutter);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.cam_iv_tips).getVisibility());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.cam_rl_tips).getVisibility());
		assertEquals(View.GONE, shutter.getVisibility());
		cam.findViewById(R.id.cam_bt_tips).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, cam.findViewById(R.id.cam_iv_tips).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.cam_rl_tips).getVisibility());
		assertEquals(View.VISIBLE, shutter.getVisibility());
		// The dismissal is stored, not only shown: PhoneUtil reads the flag back as false.
		assertFalse(PhoneUtil.isFirstCam(cam));
	}

	@Test
	public void pictureIsSavedRotatedAndOpensTheEditor() throws Exception {
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpegBytes);
		// jpeg is a private field, so reflection reaches the callback that the camera would
		// invoke.
		Field jpeg = CameraActivity.class.getDeclaredField("jpeg");
		jpeg.setAccessible(true);
		((Camera.PictureCallback) jpeg.get(cam)).onPictureTaken(jpegBytes.toByteArray(), null);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap saved = BitmapFactory.decodeFile(PhotoUtil.getFile_temp(false).getPath());
		// An 80×40 input comes back as 40×80: width and height swap, so the picture was turned a
		// quarter turn.
		assertEquals(40, saved.getWidth());
		assertEquals(80, saved.getHeight());
		Intent next = shadowOf(cam).getNextStartedActivity();
		assertEquals(PhotoEditActivity.class.getName(), next.getComponent().getClassName());
		// The editor is opened with the EDIT_PHOTO action, and the camera then finishes itself.
		assertEquals(ActionUtil.EDIT_PHOTO, next.getAction());
		assertTrue(cam.isFinishing());
	}
}
