/*
 * Shows the stored intruder records in a list, lets the user select and delete them, and offers an
 * in-app upgrade to users who have not bought it. onCreate opens the database and reads the
 * purchase flag from shared preferences. When the flag is unset, it shows an ad and the purchase
 * panel and starts the billing checkout; loadLogs then fills the RecyclerView through LogsAdapter.
 * Selection mode is shared with the adapter through its selectionMode, allSelected and checkedUids
 * fields; the delete menu item enters it, and deleting or pressing Back leaves it. The purchase
 * result writes the purchased flag and a record limit back to the same preferences.
 */
package com.valvitro.snoopdetector.Logs;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.ActivityHelper;
import app.camera.AppHelpers;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;
import app.logs.LogsAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvitro.snoopdetector.ApplicationClass;
import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.RoomDB.IntruderRoomDatabase;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseFlow;

import java.io.File;
import java.util.List;

public class LogsActivity extends AppCompatActivity {

    public IntruderRoomDatabase database;
    public LogsAdapter adapter;
    public List<Intruder> intruders;
    public IntruderDao intruderDao;
    public Animator animator;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file that holds the purchase flag, the one-time-purchase support
     * flag and the record limit; their keys come from string resources.
     */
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

    /**
     * Makes purchaseClickListener ignore taps; onCreate sets it true when one-time purchases are
     * flagged unsupported, and either purchase result sets it back to false.
     */
    public boolean isPurchasing = false;
    /**
     * Built in the field initializer against this activity; onCreate starts it only for users
     * without the purchase, and onDestroy stops it.
     */
    public final ActivityCheckout billingManager = Checkout.forActivity(this, ApplicationClass.instance.billing);

    @Override
    public void onBackPressed() {

        // chkSelectAll is bound only after loadLogs has found records, hence the null check; a
        // visible checkbox means selection mode is on, and Back then leaves that mode instead of
        // closing the screen.
        if (chkSelectAll != null && chkSelectAll.getVisibility() == View.VISIBLE) {
            chkSelectAll.setVisibility(View.INVISIBLE);
            tvDelete.setVisibility(View.INVISIBLE);
            chkSelectAll.setChecked(false);
            rlSelectAll.setVisibility(View.GONE);

            // Brings back the purchase panel that entering selection mode hid, but only for users
            // who have not bought the upgrade.
            if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
                rlPurchaseHolder.setVisibility(View.VISIBLE);
            }
            // Clears the adapter's selection flags and redraws every row so the per-row selection
            // state disappears.
            adapter.selectionMode = false;
            adapter.allSelected = false;
            adapter.notifyDataSetChanged();
        }
        else {
            super.onBackPressed();
        }
    }

    public void onClickSelectAll(View view) {

        // Only the select-all flag is handed to the adapter and individual picks are cleared, so
        // checking and then unchecking the box leaves nothing selected rather than restoring
        // earlier picks.
        boolean selectAll = chkSelectAll.isChecked();
        adapter.allSelected = selectAll;
        adapter.checkedUids.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_delete:
                // An adapter with items means loadLogs took its non-empty branch, so the views
                // used below are bound; with no records the item does nothing but still reports
                // the event handled.
                if (adapter == null || adapter.getItemCount() == 0) {
                    return true;
                }

                // The same menu item toggles: the first tap enters selection mode, and a tap while
                // the checkbox is visible deletes what is checked.
                if (chkSelectAll.getVisibility() == View.VISIBLE) {
                    deleteSelected();
                }
                else {
                    // Selection mode always starts with nothing checked and with the purchase
                    // panel hidden for unpurchased users.
                    chkSelectAll.setChecked(false);
                    chkSelectAll.setVisibility(View.VISIBLE);
                    tvDelete.setVisibility(View.VISIBLE);
                    if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
                        rlPurchaseHolder.setVisibility(View.GONE);
                    }
                    rlSelectAll.setVisibility(View.VISIBLE);

                    adapter.selectionMode = true;
                    adapter.allSelected = false;
                    adapter.checkedUids.clear();
                    adapter.notifyDataSetChanged();
                }
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public final void loadLogs() {

        // Reads every record synchronously on each call; onCreate and onResume both call this, and
        // each non-empty pass builds a new adapter over the fresh list.
        intruderDao = database.intruderDao();
        intruders = intruderDao.getAll();
        if (intruders.size() > 0) {

            tvEmpty.setVisibility(View.INVISIBLE);
            ivEmpty.setVisibility(View.INVISIBLE);

            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The selection-mode views are looked up only on this path, which is why other methods
            // guard against them being unbound.
            expandedImage = findViewById(R.id.expanded_image);
            chkSelectAll = findViewById(R.id.chk_selectAll);
            tvDelete = findViewById(R.id.tv_delete);
            rlSelectAll = findViewById(R.id.rl_selectAll);

            recyclerView = findViewById(R.id.logs_recycler_view);
            // vertical, not reversed
            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(lm);
            recyclerView.setHasFixedSize(true);

            adapter = new LogsAdapter(this, intruders);
            recyclerView.setAdapter(adapter);
        }
        else {
            // With no records the list is left as it was and only the empty text and image are
            // shown.
            showEmptyView();
        }
    }

    public void deleteSelected() {

        // The checkbox is read before it is reset below, because its state decides between wiping
        // everything and deleting individual picks.
        boolean allSelected = chkSelectAll.isChecked();

        chkSelectAll.setVisibility(View.INVISIBLE);
        tvDelete.setVisibility(View.INVISIBLE);
        chkSelectAll.setChecked(false);
        rlSelectAll.setVisibility(View.GONE);

        if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
            rlPurchaseHolder.setVisibility(View.VISIBLE);
        }

        // The select-all path hands the whole wipe to helper.deleteAllLogs, empties the in-memory
        // list and ignores checkedUids.
        if (allSelected) {
            helper.deleteAllLogs(this);
            adapter.records.clear();
            adapter.notifyDataSetChanged();
            showEmptyView();
            return;
        }
        // Each record's photo lives in this directory under the record's timeStamp plus ".jpg".
        File storageDir = AppHelpers.getPhotosDir(this);

        int itemCount = adapter.getItemCount();
        // Walks from the last row to the first so removing a row never shifts a row not yet
        // visited; with three rows and the first and last checked, index 2 is removed first and
        // index 0 still refers to the original first row.
        for (int index = itemCount - 1; index >= 0; index--) {
            int uid = adapter.records.get(index).uid;
            if (adapter.checkedUids.contains(uid)) {
                // The row is fetched before deletion because the photo name comes from its
                // timeStamp; if the row is missing, the file step is skipped but the uid is still
                // deleted.
                Intruder intruder = intruderDao.getByUid(uid);
                if (intruder != null) {
                    File mediaFile = new File(storageDir, intruder.timeStamp + ".jpg");
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                    }
                }
                intruderDao.deleteByUid(uid);

                adapter.records.remove(index);
                // Announces the single removed row, then rebinds every row from that position on
                // so their positions are refreshed.
                adapter.notifyItemRangeRemoved(index, 1);
                adapter.notifyItemRangeChanged(index, adapter.getItemCount());
            }
        }

        // With nothing left the empty view is shown; otherwise selection mode is switched off and
        // all rows are redrawn.
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
        else {
            adapter.selectionMode = false;
            adapter.allSelected = false;
            adapter.notifyDataSetChanged();
        }
    }

    public final void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        ivEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the checkout first so a running purchase flow can pick up the billing
        // screen's answer.
        billingManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // show back arrow in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = AppHelpers.createDatabase(this);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        tvEmpty = findViewById(R.id.tv_empty);
        ivEmpty = findViewById(R.id.iv_empty);

        rlFooter = findViewById(R.id.rl_footer);
        rlPurchaseHolder = findViewById(R.id.rl_purchaseHolder);

        // The purchase flag defaults to false, so a fresh install gets the ad, footer and purchase
        // panel.
        if (!prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false)) {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            rlFooter.setVisibility(View.VISIBLE);
            rlPurchaseHolder.setVisibility(View.VISIBLE);

            btnPurchase = findViewById(R.id.btn_purchase);
            btnPurchase.setOnClickListener(purchaseClickListener);

            tvPurchaseMsg = findViewById(R.id.tv_purchase_msg);
            tvPurchaseMsg.setText(getResources().getString(R.string.purchase_log_size));

            isPurchasing = false;

            billingManager.start();
            // The purchase flow and its listener are created once here; the click handler fetches
            // this same flow by calling getPurchaseFlow.
            billingManager.createPurchaseFlow(new PurchaseResultListener());
            // This flag also defaults to false, so unless true was stored, the buy button and
            // message are replaced by the error text and isPurchasing blocks the click handler.
            if (!prefs.getBoolean(getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false)) {
                btnPurchase.setVisibility(View.GONE);
                tvPurchaseMsg.setVisibility(View.GONE);
                tvOneTimePurchaseError = findViewById(R.id.tv_oneTimePurchaseError);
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

        billingManager.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so records added while the screen was away appear; right after
        // onCreate this is a second load.
        loadLogs();
    }

    public void tvDeleteOnClick(View view) {
        deleteSelected();
    }

    // base activity hook, always reported as handled
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    public View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // True only when onCreate found one-time purchases unsupported, so taps then do
            // nothing until a purchase result clears it.
            if (isPurchasing) {
                return;
            }

            // whenReady runs the callback once the billing service is connected; the request uses
            // the flow created in onCreate, so the outcome reaches PurchaseResultListener.
            Checkout.EmptyListener callback = new Checkout.EmptyListener() {
                @Override
                public void onReady(BillingRequests requests) {
                    PurchaseFlow purchaseFlow = billingManager.getPurchaseFlow();
                    requests.purchase("inapp", "full_version", null, purchaseFlow);

                }
            };
            billingManager.whenReady(callback);
        }
    };

    public class PurchaseResultListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase result) {
            Purchase purchaseResult = result;
            // On success the flag is set and the record limit raised to 50; commit writes
            // synchronously before the panel and footer are hidden.
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
            prefsEditor.commit();
            rlPurchaseHolder.setVisibility(View.GONE);
            rlFooter.setVisibility(View.GONE);
            isPurchasing = false;
        }

        @Override
        public void onError(int response, Exception e) {

            // Any failure stores the unpurchased flag with a limit of 5, overwriting earlier
            // values, and leaves the purchase panel visible.
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
            prefsEditor.commit();
            isPurchasing = false;
        }
    }
}
