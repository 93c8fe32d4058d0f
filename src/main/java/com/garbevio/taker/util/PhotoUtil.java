package com.garbevio.taker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 照片文件的工具类
 */
public class PhotoUtil {

	/**
	 * 照片根目录，没有结尾的"/"。A photo's file is this plus its devicePhotoPath ("/" + takeDate +
	 * "/" + name).
	 */
	public static String file_str = Environment.getExternalStorageDirectory().getPath()
			+ "/GarbeVio/Taker";

	/**
	 * 拍照后的临时照片 file_str/temp/temp.jpg; the folder is made if missing. isNew deletes the old
	 * temp file first.
	 */
	public static File getFile_temp(boolean isNew) {
		File dir = new File(file_str + "/temp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "temp.jpg");
		if (isNew && file.exists()) {
			file.delete();
		}
		return file;
	}

	/**
	 * 按inSampleSize缩小读取照片，文件不存在时返回null
	 */
	public static Bitmap getBitmap(File file, int inSampleSize) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * 读取文件的全部字节，读取失败时返回null
	 */
	public static byte[] getBytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
