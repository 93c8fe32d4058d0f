package com.garbevio.framework.cache.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the image of a URL on one ImageView: from the memory cache, else from the app's cache
 * folder, else from the server. A failed load leaves the view as it was.
 */
public class ImageCache {

	private static final int TIMEOUT = 10 * 1000;

	/** 内存缓存，按URL存放，上限4MB **/
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Context context;
	private ImageView imageView;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageCache(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	/**
	 * Sets a cached image at once; otherwise loads it on a new thread and sets it on the main
	 * thread.
	 */
	public void setImageView(final String url) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = load(url);
					if (bitmap == null) {
						return;
					}
					memoryCache.put(url, bitmap);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The file of the cache folder when there, else the server's image, which is kept in that
	 * folder once it decodes. Null when it does not decode.
	 */
	private Bitmap load(String url) throws IOException {
		File dir = new File(context.getCacheDir(), "images");
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		if (file.isFile()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		byte[] data = download(url);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP status " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
