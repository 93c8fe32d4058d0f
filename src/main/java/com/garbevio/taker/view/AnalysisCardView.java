/*
 * Builds one summary card for a bank card: it inflates item_ana_card into itself, colours the
 * AnalysisCardBankLayout header, loads the logo through ImageCache or falls back to a default
 * icon, and fills the label, count and amount text. All of this work happens once, in init, which
 * every constructor calls. The stored fields are passed to init and not read after that.
 */
package com.garbevio.taker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevio.framework.cache.imageCache.ImageCache;
import com.garbevio.taker.R;
import com.garbevio.taker.config.WebUrlConfig;

public class AnalysisCardView extends RelativeLayout {

	AnalysisCardBankLayout bankLayout;	
	ImageView ivBankLogo;
	TextView tvBankLabel;
	TextView tvCount;
	TextView tvTotalamount;
	private String bankColor;
	private String logoURL;
	private String bankName;
	private String cardNum4;
	private long transactionDatetime;
	private int count;
	private float sum;
	
    public AnalysisCardView(Context context, String bankColor, String logoURL,
    		String bankName,String cardNum4,long transactionDatetime,int count,float sum) {
        super(context);
        // The fields are set before init runs, though init receives the same values as arguments.
        this.bankColor = bankColor;
        this.logoURL = logoURL;
        this.bankName = bankName;
        this.cardNum4 = cardNum4;
        this.transactionDatetime = transactionDatetime;
        this.count = count;
        this.sum = sum;
        init(context,bankColor, logoURL, bankName,cardNum4,transactionDatetime,count,sum);
    }
    
    public AnalysisCardView(Context context, AttributeSet attrs, int defStyle) {
        // From XML, the fields still hold their defaults (null and 0), so init keeps the layout's
        // colour and shows the default bank icon, a count of 0 and an amount of 0.0.
        super(context, attrs, defStyle);
        init(context,bankColor, logoURL, bankName,cardNum4,transactionDatetime,count,sum);
    }
    
    public AnalysisCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,bankColor, logoURL, bankName,cardNum4,transactionDatetime,count,sum);
    }
	
	private LayoutInflater inflater;

	private void init(Context context, String bankColor, String logoURL, String bankName, String cardNum4,
			long transactionDatetime, int count,float sum) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_ana_card, this);
		
		bankLayout = (AnalysisCardBankLayout)findViewById(R.id.ana_bank_layout);
		// bankColor must be a string Color.parseColor accepts, such as #RRGGBB; otherwise it
		// throws. Null, as from a layout file, keeps the layout's colour.
		if (bankColor != null) {
			bankLayout.setBackgroundColor(Color.parseColor(bankColor));
		}
		
		ivBankLogo = (ImageView)findViewById(R.id.ana_card_iv_bank);
		if(logoURL != null){
			// logoURL is a relative path joined to BANK_LOGO_BASE_URL; only the local parameter
			// changes, so the field keeps the relative value.
			logoURL = WebUrlConfig.BANK_LOGO_BASE_URL + logoURL;
			ImageCache ic = new ImageCache(context, ivBankLogo);
			ic.setImageView(logoURL);

		}else{
			ivBankLogo.setImageResource(R.drawable.default_bank_icon);
		}
		
		tvBankLabel = (TextView)findViewById(R.id.ana_card_bankLabel);
		tvBankLabel.setText(bankName + " " + cardNum4);
	
		// The count goes into the view whose id is ana_card_transactionDatetime, followed by 张;
		// the transactionDatetime value itself is not displayed.
		tvCount = (TextView)findViewById(R.id.ana_card_transactionDatetime);
		tvCount.setText(count + "张");
		
		tvTotalamount = (TextView)findViewById(R.id.ana_totalamount_tv);
		// sum is held in hundredths, so 12345 shows as RMB  123.45; float output keeps a trailing
		// .0, and 100 shows as 1.0.
		tvTotalamount.setText("RMB  " + (sum/100f));
	}
	
}
