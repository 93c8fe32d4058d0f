/*
 * Shows the welcome layout, runs one-time setup, and one second later opens MainActivity and
 * finishes itself. The setup stores the push registration ID if none is stored yet, gets a
 * database from the application's SQLite pool, and loads the shared preferences. It then creates
 * the ReceiptPhoto and Bank tables if they are absent, and on first login fills the Bank table
 * from the bank.json asset. Any exception during setup is only logged, and the database is handed
 * back in a finally block, so the timed switch to MainActivity always follows.
 */
package com.garbevio.taker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garbevio.framework.common.utils.SPJsonUtil;
import com.garbevio.framework.db.SPSQLiteDatabase;
import com.garbevio.framework.preference.impl.SPSharePreference;
import com.garbevio.taker.app.LebillApplication;
import com.garbevio.taker.entity.Bank;
import com.garbevio.taker.entity.ReceiptPhoto;
import com.garbevio.taker.util.AssetsUtil;
import com.garbevio.taker.util.DatabaseUtile;
import com.garbevio.taker.util.PhoneUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private SPSQLiteDatabase database;
    private SPSharePreference sharePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initSys();
        // The delay is posted only after initSys has returned. The setup therefore runs before the
        // 1000 ms wait, and its time is added to the time the welcome screen is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                WelcomeActivity.this.startActivity(mainIntent);
                // Finishing removes the welcome screen from the back stack, so Back from
                // MainActivity does not return here.
                WelcomeActivity.this.finish();
            }
        }, 1000);
    }

    private void initSys() {
        try {
            // The registration ID is looked up only while none is stored, so later launches skip
            // the push lookup.
            if (PhoneUtil.getRegistrationID(this) == null) {
                String regId = JPushInterface.getRegistrationID(this);
                PhoneUtil.setRegistrationID(this, regId);
            }
            if (this.database == null) {
                this.database = ((LebillApplication) getApplication()).getSqliteThreadPool().getSQLiteDatabase();
            }
            if (this.sharePreference == null) {
                this.sharePreference = SPSharePreference.getInstance(getApplicationContext());
                this.sharePreference.loadConfig();
            }
            // Without a database, table creation and seeding are skipped, but the preferences
            // above are still loaded.
            if (this.database != null) {
                if (!this.database.hasTable(ReceiptPhoto.class)) {
                    this.database.creatTable(ReceiptPhoto.class);
                }
                if (!this.database.hasTable(Bank.class)) {
                    this.database.creatTable(Bank.class);
                }
                // On first launch, seed the bank table from the bundled asset
                if (PhoneUtil.isFirstLogin(getApplicationContext())) {
                    String data = AssetsUtil.getString(getAssets(), "bank.json");
                    if (data != null && !data.equals("")) {
                        JSONObject jo = new JSONObject(data);
                        long version = jo.optLong("version", 0L);
                        JSONArray ja = jo.optJSONArray("lists");
                        // The version and the first-login flag are written only when the asset has
                        // a non-empty "lists" array. With a missing, empty or list-less asset,
                        // seeding is tried again on the next launch.
                        if (ja != null && ja.length() > 0) {
                            PhoneUtil.setBankVersion(getApplicationContext(), version);
                            PhoneUtil.setFirstLogin(getApplicationContext(), false);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jBank = ja.getJSONObject(i);
                                Bank bank = new Bank();
                                SPJsonUtil.toBean(bank, jBank);
                                this.database.insert(bank);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ReceiptApp", e.toString());
            e.printStackTrace();
        } finally {
            DatabaseUtile.releaseDb(this, this.database);
        }
    }
}
