package com.valvitro.snoopdetector.Logs;

import a.b.c.j;
import a.h.b.e_2;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.ActivityHelper;
import app.camera.AppHelpers;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;
import app.logs.LogsAdapter;

import com.google.android.gms.ads.AdView;
import com.valvitro.snoopdetector.ApplicationClass;
import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.RoomDB.IntruderRoomDatabase;

import i.a.a.a.a_2;
import i.a.a.a.f_2;
import i.a.a.a.g0;
import i.a.a.a.i0;
import i.a.a.a.i_2;
import i.a.a.a.o;
import i.a.a.a.t;

import java.io.File;
import java.util.List;

public class LogsActivity extends j {

    public IntruderRoomDatabase database;
    public LogsAdapter adapter;
    public List<Intruder> intruders;
    public IntruderDao intruderDao;
    public Animator animator;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String prefsName = "com.snoopdetector";
    public int shortAnimTime;
    public RecyclerView recyclerView;
    public ImageView expandedImage;
    public TextView tvEmpty;
    public ImageView ivEmpty;
    public RelativeLayout rlFooter;
    public RelativeLayout rlSelectAll;
    public RelativeLayout rlPurchaseHolder;
    public TextView tvOneTimePurchaseError;
    public Button btnPurchase;
    public TextView tvPurchaseMsg;
    public TextView tvDelete;
    public CheckBox chkSelectAll;
    public ActivityHelper helper = new ActivityHelper();

    public boolean isPurchasing = false;
    public final a_2 billingManager = new a_2(this, ApplicationClass.instance.snoopProtector);

    @Override
    public void onBackPressed() {

        if (chkSelectAll != null && chkSelectAll.getVisibility() == View.VISIBLE) {
            chkSelectAll.setVisibility(View.INVISIBLE);
            tvDelete.setVisibility(View.INVISIBLE);
            chkSelectAll.setChecked(false);
            rlSelectAll.setVisibility(View.GONE);

            if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
                rlPurchaseHolder.setVisibility(View.VISIBLE);
            }
            adapter.selectionMode = false;
            adapter.allSelected = false;
            adapter.a_5.b();
        }
        else {
            super.onBackPressed();
        }
    }

    public void onClickSelectAll(View view) {

        boolean selectAll = chkSelectAll.isChecked();
        adapter.allSelected = selectAll;
        adapter.a_5.b();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_delete:
                if (adapter == null || adapter.a() == 0) {
                    return true;
                }

                if (chkSelectAll.getVisibility() == View.VISIBLE) {
                    deleteSelected();
                }
                else {
                    chkSelectAll.setChecked(false);
                    chkSelectAll.setVisibility(View.VISIBLE);
                    tvDelete.setVisibility(View.VISIBLE);
                    if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
                        rlPurchaseHolder.setVisibility(View.GONE);
                    }
                    rlSelectAll.setVisibility(View.VISIBLE);

                    adapter.selectionMode = true;
                    adapter.allSelected = false;
                    adapter.a_5.b();
                }
                return true;
            case android.R.id.home:
                e_2.H(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public final void loadLogs() {

        intruderDao = database.intruderDao();
        intruders = intruderDao.getAll();
        if (intruders.size() > 0) {

            tvEmpty.setVisibility(View.INVISIBLE);
            ivEmpty.setVisibility(View.INVISIBLE);

            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            expandedImage = (ImageView) findViewById(R.id.expanded_image);
            chkSelectAll = (CheckBox) findViewById(R.id.chk_selectAll);
            tvDelete = (TextView) findViewById(R.id.tv_delete);
            rlSelectAll = (RelativeLayout) findViewById(R.id.rl_selectAll);

            recyclerView = findViewById(R.id.logs_recycler_view);
            // vertical, not reversed
            LinearLayoutManager lm = new LinearLayoutManager(1, false);
            recyclerView.setLayoutManager(lm);
            recyclerView.setHasFixedSize(true);

            adapter = new LogsAdapter(this, intruders);
            recyclerView.setAdapter(adapter);
        }
        else {
            showEmptyView();
        }
    }

    public void deleteSelected() {

        boolean allSelected = chkSelectAll.isChecked();

        chkSelectAll.setVisibility(View.INVISIBLE);
        tvDelete.setVisibility(View.INVISIBLE);
        chkSelectAll.setChecked(false);
        rlSelectAll.setVisibility(View.GONE);

        if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
            rlPurchaseHolder.setVisibility(View.VISIBLE);
        }

        if (allSelected) {
            helper.deleteAllLogs(this);
            adapter.records.clear();
            adapter.a_5.b();
            showEmptyView();
            return;
        }
        File storageDir = AppHelpers.getPhotosDir(this);

        int itemCount = adapter.a();
        for (int index = itemCount; index >= 0; index--) {
            LogsAdapter.LogsViewHolder holder = (LogsAdapter.LogsViewHolder) recyclerView.G(index);
            if (holder != null) {

                if (holder.deleteCheckBox.isChecked()) {
                    Intruder intruder = intruderDao.getByUid(holder.deleteCheckBox.getId());
                    if (intruder != null) {
                        File mediaFile = new File(storageDir, intruder.timeStamp + ".jpg");
                        if (mediaFile.exists()) {
                            mediaFile.delete();
                        }
                    }
                    intruderDao.deleteByUid(intruder.uid);

                    // position of the holder in its adapter, or -1 if it is not bound to that adapter
                    int pos = -1;
                    if (holder.t != null) {
                        RecyclerView owner = holder.s;
                        if (owner != null) {
                            RecyclerView.e_2 ownerAdapter = owner.getAdapter();
                            if (ownerAdapter != null) {
                                int position = holder.s.H(holder);
                                if (position != -1 && holder.t == ownerAdapter) {
                                    pos = position;
                                }
                            }
                        }
                    }
                    adapter.records.remove(pos);
                    adapter.a_5.d(pos, 1);
                    adapter.a_5.c(pos, adapter.a());
                }
            }
        }

        if (adapter.a() == 0) {
            showEmptyView();
        }
        else {
            adapter.selectionMode = false;
            adapter.allSelected = false;
            adapter.a_5.b();
        }
    }

    public final void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        ivEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingManager.e(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // show back arrow in action bar
        r().c(true);

        database = AppHelpers.createDatabase(this);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);

        rlFooter = (RelativeLayout) findViewById(R.id.rl_footer);
        rlPurchaseHolder = (RelativeLayout) findViewById(R.id.rl_purchaseHolder);

        if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            b.b.b.b.a.e_2 adRequest = new b.b.b.b.a.e_2.a_2().a();
            adView.a(adRequest);

            rlFooter.setVisibility(View.VISIBLE);
            rlPurchaseHolder.setVisibility(View.VISIBLE);

            btnPurchase = (Button) findViewById(R.id.btn_purchase);
            btnPurchase.setOnClickListener(purchaseClickListener);

            tvPurchaseMsg = (TextView) findViewById(R.id.tv_purchase_msg);
            tvPurchaseMsg.setText(getResources().getString(R.string.purchase_log_size));

            isPurchasing = false;

            billingManager.a();
            billingManager.c(new PurchaseResultListener());
            if (!prefs.getBoolean(getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false)) {
                btnPurchase.setVisibility(View.GONE);
                tvPurchaseMsg.setVisibility(View.GONE);
                tvOneTimePurchaseError = (TextView) findViewById(R.id.tv_oneTimePurchaseError);
                tvOneTimePurchaseError.setVisibility(View.VISIBLE);
                isPurchasing = true;
            }
        }
        else {
            rlFooter.setVisibility(View.GONE);
            rlPurchaseHolder.setVisibility(View.GONE);
        }

        loadLogs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.three_dots, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        billingManager.f();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadLogs();
    }

    public void tvDeleteOnClick(View view) {
        deleteSelected();
    }

    // base activity hook, always reported as handled
    @Override
    public boolean v() {
        return true;
    }

    public View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isPurchasing) {
                return;
            }

            o.b_2 callback = new o.b_2() {
                @Override
                public void a(i_2 billingSession) {
                    i0 billingParams = billingManager.d();
                    ((f_2.k) billingSession).b("inapp", "full_version", null, billingParams);

                }
            };
            billingManager.b(callback);
        }
    };

    public class PurchaseResultListener extends t {

        @Override
        public void a(Object result) {
            g0 purchaseResult = (g0) result;
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
            prefsEditor.commit();
            rlPurchaseHolder.setVisibility(View.GONE);
            rlFooter.setVisibility(View.GONE);
            isPurchasing = false;
        }

        @Override
        public void b(int response, Exception e) {

            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
            prefsEditor.commit();
            isPurchasing = false;
        }
    }
}
