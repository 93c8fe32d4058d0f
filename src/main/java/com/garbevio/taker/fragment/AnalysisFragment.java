/*
 * Shows one card view per bank card found in processed receipts. Each time the fragment resumes,
 * buildData borrows a database from the application's SQLite pool, groups receipts by issuing bank
 * and card tail, looks up each bank, sums that card's positive RMB amounts with raw SQL and adds
 * an AnalysisCardView; the database is released in finally. Tapping a card opens AnalysisActivity
 * with that card's receipt and bank.
 */
package com.garbevio.taker.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.db.entity.SPHashMap;
import com.garbevio.framework.db.util.SPDbUtils;
import com.garbevio.taker.AnalysisActivity;
import com.garbevio.taker.R;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.view.AnalysisCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AnalysisFragment extends Fragment {


	/**
	 * Found through the activity rather than the fragment's own view, so the container must be in
	 * the activity's hierarchy by onActivityCreated.
	 */
	private LinearLayout llParent;
	/**
	 * Set only for the length of one buildData call; released and cleared in its finally block.
	 */
	private SPSQLiteDatabase databaseAna;
	private UpdateReceiver updateReceiver;

	@Override
	@SuppressLint("InflateParams")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		llParent = (LinearLayout) getActivity().findViewById(R.id.ana_fragment_ll);
	}

	/**
	 * Rebuilds the card list from scratch; when no processed receipt exists it returns before
	 * clearing, so the old cards stay on screen.
	 */
	public void buildData() {
		int bankId;
		String bankName;
		String background_color;
		String logo;
		try {
			if (databaseAna == null) {
				databaseAna = ((LebillApplication) getActivity().getApplication()).getSqliteThreadPool()
						.getSQLiteDatabase();
			}
			if (databaseAna == null) {
				return;
			}
			// The Bank lookup below needs this table, which a fresh database may lack.
			if (!databaseAna.hasTable(Bank.class)) {
				databaseAna.creatTable(Bank.class);
			}
			// 若还是为空，说明线程池数据库创建失败
			if (databaseAna == null) {
				return;
			}
			// Processed receipts only (isDeal=1), grouped by issuer bank and card tail so each
			// card yields one row, newest first.
			List<ReceiptPhoto> list = databaseAna.query(ReceiptPhoto.class,
					false, "isDeal=1", "issuerBankId,cardNum4", null,
					"transactionDatetime desc", null);
			if (list == null || list.size() <= 0) {
				return;
			}
			llParent.removeAllViews();
			for (ReceiptPhoto receiptPhoto : list) {
				int cnt = 0;
				Bank bank = null;
				float totalAmount = 0;
				bankId = receiptPhoto.getIssuerBankId();
				// Reset for every card, so a missing or failed bank lookup shows grey, no logo and
				// the unknown label instead of the previous card's values.
				background_color = "#858585";
				logo = null;
				bankName = "未知";
				// 没有发卡行的记录不显示
				if (bankId <= 0) {
					continue;
				}
				// A failure here is only logged; the card is still added with whatever was set
				// before it.
				try {
					List<Bank> bankList = databaseAna.query(Bank.class,
							false, "bank_id=" + bankId, null, null, null, null);
					if (bankList != null && bankList.size() > 0) {
						bank = bankList.get(0);
						// 计算总金额
						String tableName =SPDbUtils.getTableName(ReceiptPhoto.class);
						// Doubling single quotes keeps an apostrophe in the bank name from closing
						// the SQL string literal.
						String safeBankName = bank.getBank_name() == null ? null
								: bank.getBank_name().replace("'", "''");
						// Matched by bank name and card tail rather than bank id, and only
						// positive RMB amounts count; other currencies are left out of both sum
						// and count.
						String sql = "SELECT SUM(amount) sum,count(1) count from " + tableName 
								+ " where amount > 0 and currencyName = 'RMB' "
								+ "and issuerBankName = '" + safeBankName + "' "
								+ "and cardNum4 = " + receiptPhoto.getCardNum4() +"  "
								+ "GROUP BY issuerBankId,cardNum4,currencyName order by transactionDatetime desc";
						ArrayList<SPHashMap<String>> listTemp = databaseAna
								.query(sql,null);
						// No positive RMB receipt gives no row: count and total stay 0.
						if (listTemp.size() > 0) {
							SPHashMap<String> map = listTemp.get(0);
							totalAmount = map.getFloat("sum");
							cnt = map.getInt("count");
						}
						// Example: 0xFF gives "ff", padded to "#0000ff".
						if (bank.getBackground_color() > 0) {
							String tempColor = Integer.toHexString(bank.getBackground_color());
							background_color = "#";
							if (tempColor.length() < 6) {
								for (int i = 0; i < 6 - tempColor.length(); i++) {
									background_color += "0";
								}
							}
							background_color += Integer.toHexString(bank.getBackground_color());
						}
						logo = bank.getWhite_logo();
						bankName = bank.getBank_name();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Shown when the receipt has no last 4 digits. Digits get their leading zeros back;
				// any other text, such as "****", shows as stored.
				String last4 = "0000";
				if (receiptPhoto.getCardNum4() != null) {
					// 包含0的特殊处理
					DecimalFormat df = new DecimalFormat("0000");
					last4 = receiptPhoto.getCardNum4().matches("\\d+")
							? df.format(Integer.parseInt(receiptPhoto.getCardNum4())) : receiptPhoto.getCardNum4();
				}

				// A non-positive transaction time is passed on as 0.
				long transactionDatetime = 0;
				if (receiptPhoto.getTransactionDatetime() > 0) {
					transactionDatetime = receiptPhoto.getTransactionDatetime();
				}

				View v = new AnalysisCardView(getActivity(), background_color,
						logo, bankName, last4, transactionDatetime, cnt,
						totalAmount);
				// Each listener keeps its own receipt and bank; bank is null when the lookup found
				// nothing.
				v.setOnClickListener(new CardViewOnClick(receiptPhoto, bank));
				llParent.addView(v);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns. The next build takes it again.
			DatabaseUtile.releaseDb(getActivity(), databaseAna);
			databaseAna = null;
		}
	}

	class CardViewOnClick implements View.OnClickListener {

		ReceiptPhoto receiptPhoto;
		Bank bank;

		public CardViewOnClick(ReceiptPhoto receiptPhoto, Bank bank) {
			this.receiptPhoto = receiptPhoto;
			this.bank = bank;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("receiptPhoto", receiptPhoto);
			i.putExtra("bank", bank);
			i.setClass(getActivity(), AnalysisActivity.class);
			startActivity(i);
		}
	}

	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_analysis, container, false);
	}

	/**
	 * Rebuilding here, before super.onResume, refreshes the cards each time the fragment comes
	 * back to the foreground.
	 */
	@Override
	public void onResume() {
		buildData();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
