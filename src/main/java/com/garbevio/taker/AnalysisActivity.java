/*
 * Shows the detail screen for one bank card, using the ReceiptPhoto and Bank passed as
 * serializable intent extras. It shows the bank logo, the bank name with the card's last four
 * digits, the currency, and a total of positive RMB amounts for that card. It then adds one row
 * per transaction date with isDeal=1 for the bank id and card, and under each row one card view
 * per transaction, with per-currency totals for that day. All of this runs in onCreate on a
 * database taken from the application's thread pool and handed back in the finally block. Amounts
 * are stored in hundredths and divided by 100 for display.
 */
package com.garbevio.taker;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevio.framework.cache.imageCache.ImageCache;
import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.db.entity.SPHashMap;
import com.garbevio.framework.db.util.SPDbUtils;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.config.WebUrlConfig;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 报表详情
 */
public class AnalysisActivity extends Activity {
	private TextView tvBankName, tvAmount,tvCurrency;
	private ImageView ivBankLogo;
	/**
	 * Taken from the application's SQLite thread pool in onCreate and passed to
	 * DatabaseUtile.releaseDb once building ends, whether it succeeds or fails.
	 */
	private SPSQLiteDatabase database;

	private LinearLayout llBody;
	private LayoutInflater layoutInflater;

	/**
	 * Read from the "receiptPhoto" and "bank" extras; together they pick the card whose data is
	 * shown.
	 */
	ReceiptPhoto receiptPhoto;
	Bank bank;
	private Intent comingIntent;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		ActionBar ab = getActionBar();
		// Shows the up arrow, which onOptionsItemSelected handles by closing the screen.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		ab.setTitle("返回");

		comingIntent = getIntent();
		layoutInflater = LayoutInflater.from(this);

		// Any exception thrown while building stops the remaining steps and is only printed; views
		// filled before it stay on screen.
		try {
			if (database == null) {
				database = ((LebillApplication) getApplication())
						.getSqliteThreadPool().getSQLiteDatabase();
			}

			receiptPhoto = (ReceiptPhoto) comingIntent
					.getSerializableExtra("receiptPhoto");
			bank = (Bank) comingIntent.getSerializableExtra("bank");
			
			ivBankLogo = (ImageView) findViewById(R.id.ana_detail_bankLogo);
			// The logo is loaded only for a non-empty big logo name; its URL is the logo base URL
			// followed by that name, and ImageCache is given the target view.
			if (bank != null && bank.getBig_logo() != null
					&& !bank.getBig_logo().equals("")) {
				String url = WebUrlConfig.BANK_LOGO_BASE_URL
						+ bank.getBig_logo();
				ImageCache ic = new ImageCache(this, ivBankLogo);
				ic.setImageView(url);
			}
			
			tvBankName = (TextView) findViewById(R.id.ana_detail_bankName);
			// The label needs a non-empty bank name and the card's digits; if either is missing it
			// shows "未知".
			if (bank != null && bank.getBank_name() != null
					&& !bank.getBank_name().equals("")
					&& receiptPhoto != null
					&& receiptPhoto.getCardNum4() != null) {
				DecimalFormat df1 = new DecimalFormat("0000");
				// The "0000" pattern restores leading zeros, so "0042" parses to 42 and is shown again
				// as "0042". Non-digit text, such as "****", shows as stored.
				String cardNum4 = receiptPhoto.getCardNum4();
				tvBankName.setText(bank.getBank_name()+" "+(cardNum4.matches("\\d+") ? df1.format(Integer.parseInt(cardNum4)) : cardNum4));
			} else {
				tvBankName.setText("未知");
			}
			
			tvCurrency = (TextView) findViewById(R.id.ana_detail_currency);
			// Without a currency name the label keeps its layout text.
			if (receiptPhoto != null && receiptPhoto.getCurrencyName() != null) {
				tvCurrency.setText(receiptPhoto.getCurrencyName());
			}
	

			tvAmount = (TextView) findViewById(R.id.ana_detail_amount);
			// Stays 0 when the sum query returns no rows.
			float am = 0;
			String photoTableName = SPDbUtils.getTableName(ReceiptPhoto.class);
			// Sums only positive RMB amounts for this bank name and card. Each group of
			// issuerBankId, cardNum4 and currencyName gives one row, and only the first row is
			// shown. When nothing matches, the total stays 0.
			String sql="SELECT SUM(amount) sum,count(1) count from "
					+ photoTableName
					+ " where amount > 0 and currencyName = 'RMB' and issuerBankName = ?"
					+ " and cardNum4 = ?"
					+ "  GROUP BY issuerBankId,cardNum4,currencyName order by transactionDatetime desc";
			// The two placeholders are bound in order: bank name, then card digits.
			ArrayList<SPHashMap<String>> list = database.query(sql,
					new String[] { bank.getBank_name(), receiptPhoto.getCardNum4() });
			if (list.size() > 0) {
				SPHashMap<String> map = list.get(0);
				am=map.getFloat("sum");
			}
			// Amounts are in hundredths, so a sum of 12345 shows as "123.45".
			tvAmount.setText(am / 100 + "");

			llBody = (LinearLayout) findViewById(R.id.ana_detail_ll);
			View view;
			LinearLayout llCardBody;
			TextView tv;
			Map<String,Float> totalAmountMap;
			float totalAmount = 0;
			String currencyName;

			// 查询同银行，同卡号的所有日期
			List<ReceiptPhoto> dealedList = database.query(
					ReceiptPhoto.class, false, "isDeal=1 and issuerBankId = "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(bank.getBank_id()))
							+ " and cardNum4="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(receiptPhoto.getCardNum4())),
					"transactionDate",
					null, "transactionDate desc", null);
			// The query above groups by transactionDate and orders it descending, so each date
			// appears once, newest first, and gets one row. Bank id and card digits go in as
			// escaped string literals.
			for (int i = 0; i < dealedList.size(); i++) {
				// Inflated with no parent, so the layout's root params are not applied; addView on
				// llBody gives the row default params.
				view = layoutInflater.inflate(R.layout.item_deal, null);
				tv = (TextView) view.findViewById(R.id.item_deal_label_tv);
				tv.setText(dealedList.get(i).getTransactionDate());

				llCardBody = (LinearLayout) view
						.findViewById(R.id.item_deal_body_rl);

				// A new map for each date, so currency totals don't carry from one day to the
				// next.
				totalAmountMap = new HashMap<>();

				// 查询所有条件一样的所有交易
				List<ReceiptPhoto> pList = database.query(
						ReceiptPhoto.class,
						false,
						"transactionDate="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(dealedList.get(i).getTransactionDate()))
								+ " and isDeal=1 and issuerBankId = "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(bank.getBank_id()))
								+ " and cardNum4="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(receiptPhoto.getCardNum4())),
						null, null,
						"transactionDatetime desc", null);
				// pList holds every dealt transaction on this date for the same bank id and card,
				// newest time first.
				if (pList != null && pList.size() > 0) {
					for (int j = 0; j < pList.size(); j++) {
						ReceiptPhoto p = pList.get(j);
						View cardView = layoutInflater.inflate(
								R.layout.item_deal_detail_card, null);

						ImageView ivMcc = (ImageView) cardView
								.findViewById(R.id.item_deal_card_img);
						// The MCC icon URL is the MCC base URL, the code and ".png"; a null or
						// empty MCC shows the no_mcc drawable.
						if (p.getMCC() != null && !p.getMCC().equals("")) {
							String url = WebUrlConfig.MCC_BASE_LOGO_URL
									+ p.getMCC() + ".png";
							ImageCache ic = new ImageCache(this, ivMcc);
							ic.setImageView(url);
						}else{
							ivMcc.setImageResource(R.drawable.no_mcc);
						}

						tv = (TextView) cardView
								.findViewById(R.id.item_deal_card_shopName);
						tv.setText(p.getShopName());
						tv = (TextView) cardView
								.findViewById(R.id.item_deal_card_tranTime);
						tv.setText(DateUtil.defaultFormat2(p
								.getTransactionDatetime().longValue()));
						// Stored in hundredths: 2599 becomes 25.99.
						float amount = p.getAmount() / 100f;
						//金额累加
						currencyName = p.getCurrencyName();
						// Adds the amount to that currency's running total for the day: RMB
						// amounts 10.0 and 5.5 leave RMB at 15.5.
						if (totalAmountMap.containsKey(currencyName)) {
							totalAmount = totalAmountMap.get(currencyName)
									.floatValue();
						} else {
							totalAmount = 0;
						}
						totalAmountMap.put(currencyName, totalAmount+amount);

						tv = (TextView) cardView
								.findViewById(R.id.item_deal_card_amount);
						tv.setText(amount + "");
						tv = (TextView) cardView
								.findViewById(R.id.item_deal_card_currencyName);
						tv.setText(currencyName);

						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// A 3-pixel bottom margin separates stacked transaction cards.
						llp.setMargins(0, 0, 0, 3);
						llCardBody.addView(cardView, llp);
					}
					// Builds the day's total text with RMB always first, shown as 0.0 when the day
					// has none, followed by the other currencies in HashMap order: {RMB 15.5, USD
					// 3.0} gives "RMB:15.5  USD:3.0  ".
					Set<String> keySet = totalAmountMap.keySet();
					StringBuffer sb=new StringBuffer();
					Float rmbF=new Float(0);
					for (String string : keySet) {
						if (string.equals("RMB")) {
							rmbF=totalAmountMap.get(string);
						}else{
							sb.append(string+":"+totalAmountMap.get(string)+"  ");
						}
					}
					sb.insert(0, "RMB:"+rmbF+"  ");

					// 显示该天消费金额
					tv = (TextView) view
							.findViewById(R.id.item_deal_label_amount);
					tv.setText(sb.toString());
				}
				// The row is added even when the date has no transactions; its amount label then
				// keeps the layout text.
				llBody.addView(view);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtile.releaseDb(this, database);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen; the item is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
