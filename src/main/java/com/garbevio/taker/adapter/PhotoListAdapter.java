/*
 * Fills a list in which each item is a map describing one group of receipt photos, with keys
 * "date", "isDeal" and "photoList", and renders one card per photo inside the row. An "isDeal" of
 * 0 gives thumbnail-only cards. Any other value gives full cards with bank icon, masked card
 * number, time, shop, transaction type and amount, and a label that holds the date for 1 or a
 * fixed text for 2. Rows with an "isDeal" of 1 also get a header of per-currency totals. Each row
 * is built once and kept in viewMap until notifyDataSetChanged clears it. Tapping a thumbnail
 * opens PhotoActivity, and a card's context menu carries the photo's device ID as the item ID.
 */
package com.garbevio.taker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevio.framework.cache.imageCache.ImageCache;
import com.garbevio.taker.PhotoActivity;
import com.garbevio.taker.R;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.ColorUtil;
import com.garbevio.taker.util.DateUtil;
import com.garbevio.taker.util.PhotoUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoListAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Each map must hold an Integer under "isDeal" and a list of ReceiptPhoto under "photoList".
     * "date" may be absent, in which case the label is empty.
     */
    private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater layoutInflater;
    /**
     * Built row views keyed by list position. An entry stays valid only until
     * notifyDataSetChanged.
     */
    private Map<Integer, View> viewMap;

    @SuppressLint("UseSparseArrays")
    public PhotoListAdapter(Activity context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.viewMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Builds the row view once per position and caches it
    @SuppressLint({"UseSparseArrays", "InflateParams"})
    private View getViewByPosition(int position) {
        String dateStr;
        if (this.viewMap == null) {
            this.viewMap = new HashMap<>();
        }
        // convertView is ignored. Every position keeps its own view until notifyDataSetChanged
        // drops them all.
        if (!this.viewMap.containsKey(position)) {
            Map<String, Object> map = this.data.get(position);
            if (map.get("date") != null) {
                dateStr = map.get("date").toString();
            } else {
                dateStr = "";
            }
            // 0 selects the undealt layout. Every other value selects the dealt layout, and 1 and
            // 2 also set the label text below.
            int isDeal = (Integer) map.get("isDeal");
            List<ReceiptPhoto> pList = (List<ReceiptPhoto>) map.get("photoList");
            // An empty photo list gives a row with no cards. For "isDeal" 1 that row's header
            // reads "RMB:0.0  ".
            int rows = pList.size();
            // One params object with a 20 px bottom margin is shared by every card.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 20);
            Holder holder = new Holder();
            holder.index = position;
            View view;
            if (isDeal == 0) {
                view = this.layoutInflater.inflate(R.layout.item_undeal, null);
                holder.llBody = (LinearLayout) view.findViewById(R.id.item_undeal_body_rl);
                holder.viewList = new ArrayList<>();
                holder.ivList = new ArrayList<>();
            } else {
                view = this.layoutInflater.inflate(R.layout.item_deal, null);
                holder.llBody = (LinearLayout) view.findViewById(R.id.item_deal_body_rl);
                holder.viewList = new ArrayList<>();
                holder.ivList = new ArrayList<>();
                holder.tvLabel = (TextView) view.findViewById(R.id.item_deal_label_tv);
                holder.tvAmount = (TextView) view.findViewById(R.id.item_deal_label_amount);
                holder.ivBankList = new ArrayList<>();
                holder.tvCardNumList = new ArrayList<>();
                holder.tvTranTimeList = new ArrayList<>();
                holder.tvShopNameList = new ArrayList<>();
                holder.tvTranTypeList = new ArrayList<>();
                holder.tvAmountList = new ArrayList<>();
                holder.tvCurrencyNameList = new ArrayList<>();
            }
            // Cards are added to llBody and to every holder list in pList order, so index i in
            // each list refers to pList.get(i).
            for (int i = 0; i < rows; i++) {
                if (isDeal == 0) {
                    View viewTmp = this.layoutInflater.inflate(R.layout.item_undeal_card, null);
                    holder.viewList.add(viewTmp);
                    ImageView iv = (ImageView) viewTmp.findViewById(R.id.item_undeal_card_img);
                    holder.ivList.add(iv);
                    holder.llBody.addView(viewTmp, llp);
                } else {
                    View viewTmp = this.layoutInflater.inflate(R.layout.item_deal_card, null);
                    holder.viewList.add(viewTmp);
                    ImageView iv = (ImageView) viewTmp.findViewById(R.id.item_deal_card_img);
                    holder.ivList.add(iv);
                    ImageView ivBank = (ImageView) viewTmp.findViewById(R.id.item_deal_card_bankicon);
                    holder.ivBankList.add(ivBank);
                    TextView tvCardnum = (TextView) viewTmp.findViewById(R.id.item_deal_card_cardnum);
                    holder.tvCardNumList.add(tvCardnum);
                    TextView tvTranTime = (TextView) viewTmp.findViewById(R.id.item_deal_card_tranTime);
                    holder.tvTranTimeList.add(tvTranTime);
                    TextView tvShopName = (TextView) viewTmp.findViewById(R.id.item_deal_card_shopName);
                    holder.tvShopNameList.add(tvShopName);
                    TextView tvTranType = (TextView) viewTmp.findViewById(R.id.item_deal_card_tranType);
                    holder.tvTranTypeList.add(tvTranType);
                    TextView tvAmount = (TextView) viewTmp.findViewById(R.id.item_deal_card_amount);
                    holder.tvAmountList.add(tvAmount);
                    TextView tvCurrencyName = (TextView) viewTmp.findViewById(R.id.item_deal_card_currencyName);
                    holder.tvCurrencyNameList.add(tvCurrencyName);
                    holder.llBody.addView(viewTmp, llp);
                }
            }
            view.setTag(holder);
            if (isDeal == 1) {
                holder.tvLabel.setText(dateStr);
            } else if (isDeal == 2) {
                holder.tvLabel.setText("无法识别");
            }
            Map<String, Float> totalAmountMap = new HashMap<>();
            for (int i = 0; i < rows; i++) {
                ReceiptPhoto p = pList.get(i);
                holder.viewList.get(i).setOnCreateContextMenuListener(new OnCardCreateContextMenuListener(p));
                // The thumbnail is read from PhotoUtil.file_str followed by the photo's device
                // path.
                File f = new File(PhotoUtil.file_str + p.getDevicePhotoPath());
                Bitmap bitmap = PhotoUtil.getBitmap(f, 30);
                holder.ivList.get(i).setImageBitmap(bitmap);
                // The position argument is stored but not read. The click handler uses only the
                // photo's path.
                holder.ivList.get(i).setOnClickListener(new OnPhotoClickListener(this.context, p, 0));
                if (isDeal != 0) {
                    // The icon is fetched only for a positive issuer bank ID. Otherwise the image
                    // view keeps whatever the card layout gives it.
                    if (p.getIssuerBankId() != null && p.getIssuerBankId() > 0) {
                        String url = "http://cdn.example:10880/app/images/bank_icon/" + p.getIssuerBankId() + "-s.png";
                        ImageCache ic = new ImageCache(this.context, holder.ivBankList.get(i));
                        ic.setImageView(url);
                    }
                    DecimalFormat df1 = new DecimalFormat("0000");
                    DecimalFormat df2 = new DecimalFormat("000000");
                    // A part of digits gets its leading zeros back, e.g. "12345" and "56" give
                    // "012345 ****** 0056"; any other part, such as an unreadable receipt's
                    // "******", shows as stored.
                    String cardNum6 = p.getCardNum6();
                    String cardNum4 = p.getCardNum4();
                    holder.tvCardNumList.get(i).setText((cardNum6.matches("\\d+") ? df2.format(Integer.parseInt(cardNum6)) : cardNum6) + " ****** " + (cardNum4.matches("\\d+") ? df1.format(Integer.parseInt(cardNum4)) : cardNum4));
                    holder.tvTranTimeList.get(i).setText(DateUtil.defaultFormat2(p.getTransactionDatetime()));
                    holder.tvShopNameList.get(i).setText(p.getShopName());
                    String point = "";
                    // Only 1 and 2 add a suffix. Any other value leaves the type text without one.
                    if (p.getIsHavePoint() == 1) {
                        point = "(有积分)";
                    } else if (p.getIsHavePoint() == 2) {
                        point = "(无积分)";
                    }
                    String tranType = "未知";
                    // Codes 2 to 4 are drawn red and 5 is drawn gray. Any other code keeps the
                    // default label and the layout's colour. Views are never reused for another
                    // position, so a colour set here stays on this card.
                    switch (p.getTransactionType()) {
                        case 1:
                            tranType = "消费";
                            break;
                        case 2:
                            holder.tvTranTypeList.get(i).setTextColor(ColorUtil.getButtonRed());
                            tranType = "预授权";
                            break;
                        case 3:
                            holder.tvTranTypeList.get(i).setTextColor(ColorUtil.getButtonRed());
                            tranType = "预授权完成";
                            break;
                        case 4:
                            holder.tvTranTypeList.get(i).setTextColor(ColorUtil.getButtonRed());
                            tranType = "撤销";
                            break;
                        case 5:
                            holder.tvTranTypeList.get(i).setTextColor(ColorUtil.getGray());
                            tranType = "未知";
                            break;
                    }
                    holder.tvTranTypeList.get(i).setText(tranType + point);
                    // The stored amount is in hundredths, so 12345 is shown as 123.45.
                    float amount = p.getAmount() / 100.0f;
                    String currencyName = p.getCurrencyName();
                    float totalAmount = 0.0f;
                    // Totals are summed per currency name. For example, RMB cards of 10.5 and 2.0
                    // give 12.5 for "RMB".
                    if (totalAmountMap.containsKey(currencyName)) {
                        totalAmount = totalAmountMap.get(currencyName);
                    }
                    totalAmountMap.put(currencyName, totalAmount + amount);
                    holder.tvCurrencyNameList.get(i).setText(currencyName);
                    holder.tvAmountList.get(i).setText(String.valueOf(amount));
                }
            }
            // RMB always comes first, and shows 0.0 when no RMB card exists. Other currencies
            // follow in HashMap iteration order, so {RMB:12.5, USD:3.0} gives "RMB:12.5  USD:3.0
            // ".
            if (isDeal == 1) {
                StringBuffer sb = new StringBuffer();
                Set<String> keySet = totalAmountMap.keySet();
                Float rmbF = 0.0f;
                for (String string : keySet) {
                    if (string.equals("RMB")) {
                        rmbF = totalAmountMap.get(string);
                    } else {
                        sb.append(string + ":" + totalAmountMap.get(string) + "  ");
                    }
                }
                sb.insert(0, "RMB:" + rmbF + "  ");
                holder.tvAmount.setText(sb.toString());
            }
            this.viewMap.put(position, view);
            return view;
        }
        // A repeated call returns the cached view unchanged. Edits to the data at this position
        // show only after notifyDataSetChanged.
        return this.viewMap.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache makes getView build every position again from the current data.
        this.viewMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewByPosition(position);
    }

    /**
     * Opens PhotoActivity with the photo's device path in the "photoPath" extra.
     */
    class OnPhotoClickListener implements View.OnClickListener {
        Activity context;
        ReceiptPhoto p;
        int position;

        public OnPhotoClickListener(Activity context, ReceiptPhoto p, int position) {
            this.context = context;
            this.p = p;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("photoPath", this.p.getDevicePhotoPath());
            i.setClass(this.context, PhotoActivity.class);
            this.context.startActivity(i);
        }
    }

    /**
     * Holds the views of one row. The list fields run parallel to the row's photo list. tvLabel,
     * tvAmount and the bank, card, time, shop, type, amount and currency lists are filled only for
     * dealt rows and stay null for "isDeal" 0.
     */
    class Holder {
        LinearLayout llBody;
        TextView tvLabel;
        TextView tvAmount;
        List<ImageView> ivList;
        List<ImageView> ivBankList;
        List<TextView> tvCardNumList;
        List<TextView> tvTranTimeList;
        List<TextView> tvShopNameList;
        List<TextView> tvTranTypeList;
        List<TextView> tvAmountList;
        List<TextView> tvCurrencyNameList;
        List<View> viewList;
        int index = -1;
    }

    /**
     * Adds a header and one menu item in group 0 with order 1. Its item ID is the photo's device
     * ID, which lets the handler of the selected item tell which photo was chosen.
     */
    class OnCardCreateContextMenuListener implements View.OnCreateContextMenuListener {
        ReceiptPhoto p;

        public OnCardCreateContextMenuListener(ReceiptPhoto p) {
            this.p = p;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("更多操作");
            menu.add(0, this.p.getDevicePhotoId(), 1, "删除");
        }
    }

    /**
     * Opens the view's context menu and returns false, so the long click is not reported as
     * consumed.
     */
    class OnCardLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            v.showContextMenu();
            return false;
        }
    }
}
