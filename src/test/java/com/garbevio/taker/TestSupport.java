package com.garbevio.taker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.db.SPSqliteThreadPool;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.receiver.PushReceiver;
import com.garbevio.taker.service.HttpDataService;
import com.garbevio.taker.util.PhoneUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import receiptserver.ReceiptServer;

/** The one shared helper of the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Robolectric keeps the app's statics from one test to the next: each test starts them fresh. */
	public static void freshStatics() throws ReflectiveOperationException {
		setStatic(PhoneUtil.class, "sharePreference", null);
		setStatic(SPSqliteThreadPool.class, "instance", null);
		setStatic(HttpDataService.class, "isStart", false);
		setStatic(LebillApplication.class, "isReloadPhotoList", true);
		PushReceiver.notifyCount = 0;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The receipt server stand-in on this machine, with its placeholder logos. */
	public static ReceiptServer startServer() throws IOException {
		return new ReceiptServer(new File("stubs/www"), new File("target/receipt-server-test")).start();
	}

	/** The application's database, with the tables that WelcomeActivity creates. */
	public static SPSQLiteDatabase db() {
		SPSQLiteDatabase db = ((LebillApplication) RuntimeEnvironment.getApplication()).getSqliteThreadPool().getSQLiteDatabase();
		if (!db.hasTable(ReceiptPhoto.class)) {
			db.creatTable(ReceiptPhoto.class);
			db.creatTable(Bank.class);
		}
		return db;
	}

	/** A photo kept as PhotoEditActivity keeps it: a JPEG under its take date and an unprocessed row. */
	public static ReceiptPhoto photo(String takeDate, String name) throws IOException {
		File dir = new File(PhotoUtil.file_str + "/" + takeDate);
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ReceiptPhoto photo = new ReceiptPhoto();
		photo.setDevicePhotoName(name);
		photo.setDevicePhotoPath("/" + takeDate + "/" + name);
		photo.setTakeDate(takeDate);
		photo.setIsUpload(0);
		photo.setIsDeal(0);
		db().insert(photo);
		return photo;
	}

	/** The photo as the server's result leaves it: processed, with card, bank, amount and time. */
	public static ReceiptPhoto processed(String takeDate, String name, int bankId, String bankName, String last4,
			long amount, String currency, long time) throws IOException {
		ReceiptPhoto photo = photo(takeDate, name);
		photo.setIsUpload(1);
		photo.setIsDeal(1);
		photo.setIssuerBankId(bankId);
		photo.setIssuerBankName(bankName);
		photo.setCardNum4(last4);
		photo.setCardNum6("622202");
		photo.setAmount(amount);
		photo.setCurrencyName(currency);
		photo.setTransactionDatetime(time);
		photo.setTransactionDate(com.garbevio.taker.util.DateUtil.defaultFormat(time));
		photo.setTransactionType(1);
		photo.setShopName("shop " + name);
		db().update(photo);
		return photo;
	}

	/** Runs the main looper until the condition holds (work off the main thread posts back to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in 10 s");
	}
}
