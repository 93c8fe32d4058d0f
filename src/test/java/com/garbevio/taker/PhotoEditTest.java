/*
 * Drives PhotoEditActivity and PhotoEditerCanvas under Robolectric with native graphics, so the
 * bitmaps are real and their sizes and pixels can be checked. launch writes a 60x80 JPEG as the
 * temp photo before starting the activity. layOutAndDraw sizes the canvas to 300x400 and draws it
 * once, and the crop needs that before cutBitmap or the use button give anything.
 */
package com.garbevio.taker;

import static com.garbevio.taker.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.ActionUtil;
import com.garbevio.taker.util.PhotoUtil;
import com.garbevio.taker.view.PhotoEditerCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Crop the temp photo and keep it, or retake; the crop box's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshStatics();
	}

	private PhotoEditActivity launch() throws Exception {
		// getFile_temp(true) deletes any earlier temp file first, so the activity always loads
		// this 60x80 image.
		try (FileOutputStream out = new FileOutputStream(PhotoUtil.getFile_temp(true))) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// setup runs create, start and resume, so the temp photo is loaded when this returns.
		return Robolectric.buildActivity(PhotoEditActivity.class, new Intent(ActionUtil.EDIT_PHOTO)).setup().get();
	}

	private static void layOutAndDraw(PhotoEditerCanvas canvas) {
		// Both specs are EXACTLY, so the canvas is 300x400 whatever it asks for, and a 60x80 image
		// fills it at 5 view px per image px on both axes.
		canvas.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		canvas.layout(0, 0, 300, 400);
		// Drawing once onto an offscreen bitmap is what sets up the crop box; the second test
		// shows that using the photo before this saves nothing.
		canvas.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void usePhotoKeepsTheCutUnderTodayAndReturnsToMain() throws Exception {
		TestSupport.photo("20250101", "old.jpg");
		PhotoEditActivity edit = launch();
		layOutAndDraw((PhotoEditerCanvas) edit.findViewById(R.id.photo_edit_iv_show));
		edit.findViewById(R.id.photo_edit_tv_use_pic).performClick();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<ReceiptPhoto> rows = db().query(ReceiptPhoto.class, false, null, null, null, "devicePhotoId", null);
		assertEquals(2, rows.size());
		ReceiptPhoto kept = rows.get(1);
		assertEquals(today, kept.getTakeDate());
		assertEquals("/" + today + "/" + kept.getDevicePhotoName(), kept.getDevicePhotoPath());
		assertEquals(0, kept.getIsUpload().intValue());
		assertEquals(0, kept.getIsDeal().intValue());
		// The file is found by joining file_str and devicePhotoPath; its 60x60 size is the
		// starting square, as wide as the image.
		Bitmap file = BitmapFactory.decodeFile(new File(PhotoUtil.file_str + kept.getDevicePhotoPath()).getPath());
		assertEquals(60, file.getWidth());
		assertEquals(60, file.getHeight());
		assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cutBeforeDrawSavesNothingAndRetakeOpensCamera() throws Exception {
		TestSupport.photo("20250102", "old.jpg");
		PhotoEditActivity edit = launch();
		// Nothing has been drawn yet, so the click adds no row and starts no activity.
		edit.findViewById(R.id.photo_edit_tv_use_pic).performClick();
		assertEquals(1, db().query(ReceiptPhoto.class, false, null, null, null, null, null).size());
		assertNull(shadowOf(edit).getNextStartedActivity());
		edit.findViewById(R.id.photo_edit_tv_retake).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aWideImageStartsWithASquareInsideIt() {
		PhotoEditerCanvas canvas = new PhotoEditerCanvas(RuntimeEnvironment.getApplication());
		// An 80x60 image: the starting square takes the shorter side, 60.
		canvas.setBitmap(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		layOutAndDraw(canvas);
		Bitmap cut = canvas.cutBitmap();
		assertEquals(60, cut.getWidth());
		assertEquals(60, cut.getHeight());
	}

	/**
	 * Sends DOWN at (x0, y0), one MOVE for each (x, y) pair in to, then UP at the last pair, so to
	 * must hold at least one pair.
	 */
	private static void drag(View view, float x0, float y0, float... to) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 0; i < to.length; i += 2) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to[i], to[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[to.length - 2], to[to.length - 1], 0));
	}

	private static void assertCut(PhotoEditerCanvas canvas, int width, int height) {
		Bitmap cut = canvas.cutBitmap();
		assertEquals(width, cut.getWidth());
		assertEquals(height, cut.getHeight());
		// The image is red on rows 0..39 and blue from row 40, so red at cut row 34 and blue at 35
		// means the cut starts at image row 5, view y 25.
		assertEquals(Color.RED, cut.getPixel(0, 34));
		assertEquals(Color.BLUE, cut.getPixel(0, 35));
	}

	@Test
	public void boxMovesInsideTheImageAndSidesKeepTheMinimum() {
		int[] colors = new int[60 * 80];
		Arrays.fill(colors, 0, 60 * 40, Color.RED);
		Arrays.fill(colors, 60 * 40, colors.length, Color.BLUE);
		PhotoEditerCanvas canvas = new PhotoEditerCanvas(RuntimeEnvironment.getApplication());
		canvas.setBitmap(Bitmap.createBitmap(colors, 60, 80, Bitmap.Config.ARGB_8888));
		layOutAndDraw(canvas);
		// drawn 5x at mdpi (100dp = 100 px); the box starts at x 0..300, y 50..350
		drag(canvas, 150, 200, 150, 175, 150, 145);
		// From box top 50, the first move lifts it 25 px to 25. The second would lift it 30 px
		// more, above the image, and the expected cut shows the box stays at 25 rather than
		// stopping at 0.
		assertCut(canvas, 60, 60);
		drag(canvas, 2, 200, 52, 200, 152, 200, 252, 200);
		// Dragging from x 2 takes the left side to 150, a 150 px or 30 image px width. The step to
		// 250 would make the side too short and is not applied, and the top stays at 25.
		assertCut(canvas, 30, 60);
		drag(canvas, 200, 325, 200, 225, 200, 105);
		// Dragging from y 325 takes the bottom side to 225, a height of 200 view px or 40 image
		// px. The step to 105 would be under the minimum and is not applied.
		assertCut(canvas, 30, 40);
	}
}
