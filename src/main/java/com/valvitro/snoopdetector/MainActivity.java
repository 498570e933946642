/*
 * Drives the main screen of an app whose background detection service is switched on and off with
 * a power button, with the on/off state kept in private shared preferences. onResume sends the
 * user to the setup screen until setup is flagged complete. It then runs InitTask, which syncs the
 * button with the stored state, starts or stops the service, and on its first run per activity
 * starts Checkout billing and loads the in-app inventory. PurchaseListener and PurchaseCallback
 * store the purchase result and a record limit, and updatePurchaseUi then shows the purchase
 * footer and, after enough calls, a rating prompt whose text FeedbackTask posts. Stopping the
 * service goes through showPowerOffProgress, which holds a non-cancellable spinner until
 * PowerOffTask sees the service gone.
 */
package com.valvitro.snoopdetector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.camera.AppHelpers;
import app.camera.AppSettingsClickListener;
import app.camera.BackKeyListener;
import app.camera.EmptyResultListener;
import app.camera.ExitClickListener;
import app.camera.RatingChangeListener;

import com.google.android.gms.ads.MobileAds;
import com.valvitro.snoopdetector.Logs.LogsActivity;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseFlow;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    public DevicePolicyManager policyManager;
    public ComponentName adminComponent;
    public AlertDialog dialog;
    /**
     * Copy of the stored power flag, refreshed from preferences in onClickPower and InitTask.
     * onRequestPermissionsResult reads it to decide whether a denial must also switch the button
     * to off.
     */
    public boolean powerOn;
    public ImageView powerButton;
    /**
     * Set only when onClickPower starts a power-off while the service runs. While it is true, taps
     * on the power button return at once, so a second toggle cannot overlap the stopping service.
     */
    public boolean powerOffInProgress;
    public static String TAG = MainActivity.class.getSimpleName();
    /**
     * Static handle to the latest created instance, replaced on each onCreate.
     */
    public static Activity activity;
    public TextView versionText;
    public RelativeLayout mainContainer;
    public RelativeLayout footer;
    public String feedbackText;
    public String ratingStars;
    public RelativeLayout purchaseLayout;
    public Button purchaseButton;
    public TextView oneTimePurchaseErrorText;
    public TextView purchaseMessage;
    public ServiceStartTask serviceStartTask;
    public PowerOffTask powerOffTask;
    public AppHelpers appHelper = new AppHelpers();
    /**
     * Kept in a field so onDestroy and PowerOffTask can dismiss the power-off spinner; stays null
     * until showPowerOffProgress first runs.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Final because the Checkout wrapper is bound to this activity in the constructor. It is
     * started in the first InitTask and stopped in onDestroy.
     */
    public final ActivityCheckout billingManager;
    /**
     * False until the first InitTask of this activity object, which uses it to run the billing
     * setup only once per instance.
     */
    public boolean initialized;

    public SharedPreferences prefs;
    /**
     * One editor shared by every method; writes are followed by commit, which saves synchronously
     * on the calling thread.
     */
    public SharedPreferences.Editor prefsEditor;
    public String prefsName = "com.snoopdetector";
    /**
     * Built in InitTask; its load result arrives in PurchaseListener.
     */
    public Inventory billingClient;

    /**
     * The Checkout wrapper needs both this activity and the application-wide Billing object, so
     * ApplicationClass.instance must already hold a Billing before the activity is constructed.
     */
    public MainActivity() {
        Billing billing = ApplicationClass.instance.billing;
        billingManager = Checkout.forActivity(this, billing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        powerButton = findViewById(R.id.iv_power);

        versionText = findViewById(R.id.tv_version);
        mainContainer = findViewById(R.id.rl_main_container);
        footer = findViewById(R.id.rl_footer);

        // setText sits inside the try, so if the package lookup throws, the version view keeps
        // whatever text the layout gave it.
        android.content.pm.PackageInfo pinfo = null;
        String version = "0.00";
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
            versionText.setText(getResources().getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // onClickUninstall uses the policy service and this component to test whether the app is
        // an active device admin.
        policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DeviceAdminReceiver.class);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A newly created activity starts with this false, so its first InitTask runs the billing
        // setup.
        initialized = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles the answer to the request made in onStart; a single denied entry counts as a
        // refusal of the whole set.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 133 is the request code used in onStart; empty results mean the request was interrupted
        if (requestCode == 133 && grantResults.length > 0) {
            boolean permissionDenied = false;
            for (int i = 0; i < grantResults.length; i++)
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            // When everything is granted, the button turns green and the stored flag is set to on,
            // even if it was off before.
            if (!permissionDenied) {
                powerButton.setImageResource(R.drawable.green_power);
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_poweredOn), true);
                prefsEditor.commit();
                return;
            } else {
                // The stored flag is turned off only when the field says the power is on; the
                // field holds whatever onClickPower or InitTask last read.
                if (powerOn) {
                    powerButton.setImageResource(R.drawable.red_power);
                    prefsEditor.putBoolean(getResources().getString(R.string.prefs_poweredOn), false);
                    prefsEditor.commit();
                }
                // Touches outside the dialog are ignored, so the user has to answer through one of
                // the two buttons or the back key.
                dialog =
                        new AlertDialog.Builder(MainActivity.this)
                                .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(getResources().getString(R.string.permissions_alert_title));
                dialog.setMessage(getResources().getString(R.string.permissions_alert_msg));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.perm_settings),
                        new AppSettingsClickListener(this));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.perm_deny),
                        new ExitClickListener(this));

                dialog.setOnKeyListener(new BackKeyListener(this));
                dialog.show();

            }
        }

    }

    @Override
    public void onBackPressed() {
        // findViewById returns null until the rating layout has been inflated. Back then closes
        // the prompt if it shows, and exits the app otherwise.
        RelativeLayout rateView = findViewById(R.id.rl_ratingbar_container);
        if(rateView != null && rateView.getVisibility() == View.VISIBLE) {
            rateView.setVisibility(View.GONE);
            // The view is also detached from mainContainer, so after a later inflation by
            // updatePurchaseUi, the new rating container is the only one findViewById can return.
            mainContainer.removeView(rateView);
        }
        else super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the setup flag is stored, each resume shows the button red and opens TrainActivity
        // with the setup operation and profile extras. If the service is running, it is first sent
        // into power-off.
        boolean setupComplete = prefs.getBoolean(
                getResources().getString(R.string.prefs_setup_completeV3), false);
        if (setupComplete == false) {
            Intent intent = new
                    Intent(this, TrainActivity.class);
            Bundle extras = new Bundle();
            extras.putString("operation", "setup");
            extras.putString("profile", "profile1");
            intent.putExtras(extras);
            powerButton.setImageResource(R.drawable.red_power);
            boolean serviceRunning = AppHelpers.isServiceRunning(ServiceForeground.class, this);
            if (serviceRunning) showPowerOffProgress();
            startActivity(intent);
        }
        // InitTask runs on every resume, including the one that just launched setup, so the
        // billing state and button state are refreshed each time the screen returns.
        InitTask initTask = new InitTask();
        initTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before setup is complete nothing is requested. Afterwards, every start asks again, with
        // request code 133, for whatever AppHelpers reports as still ungranted.
        boolean setupComplete = prefs.getBoolean(
                getResources().getString(R.string.prefs_setup_completeV3), false);
        if (setupComplete == true) {
            String[] ungranted =
                    AppHelpers.getUngrantedPermissions(this);
            if(ungranted!=null && ungranted.length>0)
            ActivityCompat.requestPermissions(this,
                    ungranted, 133);
        }
    }

    /**
     * Hides the rating prompt without touching the counter or the show flag. The counter was reset
     * when the prompt appeared, so the prompt returns after 26 more counted calls of
     * updatePurchaseUi. The keyboard opened by the feedback box is closed as well.
     */
    public void CloseRating(View view) {
        RelativeLayout rateView = findViewById(R.id.rl_ratingbar_container);
        rateView.setVisibility(View.GONE);
        EditText et = findViewById(R.id.et_rating_feedback);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Resets the counter to zero. With the threshold in updatePurchaseUi, the prompt reappears on
     * the 26th later counted call.
     */
    public void RateLater(View view) {
        prefsEditor.putInt(getResources().getString(R.string.prefs_rating_count), 0);
        prefsEditor.commit();
        RelativeLayout rateView = findViewById(R.id.rl_ratingbar_container);
        rateView.setVisibility(View.GONE);
    }

    /**
     * Turns the prompt off for good: updatePurchaseUi neither counts nor shows it while this flag
     * is false.
     */
    public void RateNever(View view) {
        prefsEditor.putBoolean(getResources().getString(R.string.prefs_show_rating), false);
        prefsEditor.commit();
        RelativeLayout rateView = findViewById(R.id.rl_ratingbar_container);
        rateView.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();

    }

    /**
     * PurchaseListener calls this after committing the purchase flags, so the reads below see
     * fresh values. Unpurchased users get the footer with the purchase button, which is swapped
     * for an error text when one-time purchases were reported unsupported. Purchased users get the
     * version text instead.
     */
    public static void updatePurchaseUi(final MainActivity context) {
        if (!context.prefs.getBoolean(context.getResources().getString(R.string.prefs_isPurchased), false)) {
            // Start the ads SDK once; later callers are only queued as listeners
            EmptyResultListener initListener = new EmptyResultListener(context);
            MobileAds.initialize(context, initListener);
            context.footer.setVisibility(View.VISIBLE);
            context.versionText.setVisibility(View.GONE);
            context.purchaseLayout = context.findViewById(R.id.rl_purchase);
            context.purchaseLayout.setVisibility(View.VISIBLE);

            context.purchaseButton = context.findViewById(R.id.btn_purchase);
            context.purchaseButton.setOnClickListener(context.purchaseClickListener);
            context.purchaseMessage = context.findViewById(R.id.tv_purchase_msg);
            context.purchaseMessage.setText(context.getResources().getString(R.string.purchase_settings));
            boolean isOneTimePurchaseSupported = context.prefs.getBoolean
                    (context.getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false);
            if (!isOneTimePurchaseSupported) {
                context.purchaseButton.setVisibility(View.GONE);
                context.purchaseMessage.setVisibility(View.GONE);
                context.oneTimePurchaseErrorText = context.findViewById(R.id.tv_oneTimePurchaseError);
                context.oneTimePurchaseErrorText.setVisibility(View.VISIBLE);
            }
        } else {
            context.footer.setVisibility(View.GONE);
            context.versionText.setVisibility(View.VISIBLE);
        }

        // Each call with the prompt enabled adds one to the counter, so stored values run from 0
        // to 25. Example: from 25, the next call makes 26, which exceeds 25, so 0 is stored and
        // the prompt is inflated. From 10, it makes 11, which is stored.
        boolean showRating = context.prefs.getBoolean(context.getResources().getString(R.string.prefs_show_rating), true);
        if (showRating) {
            int rateCount = context.prefs.getInt(context.getResources().getString(R.string.prefs_rating_count), 0);
            rateCount++;
            if (rateCount > 25) {
                context.prefsEditor.putInt(context.getResources().getString(R.string.prefs_rating_count), 0);

                // inflate attaches the rating layout to mainContainer, which lets the activity's
                // findViewById reach the container and the rating bar below.
                View.inflate(context, R.layout.rating, context.mainContainer);
                RelativeLayout rateView = context.findViewById(R.id.rl_ratingbar_container);
                rateView.setVisibility(View.VISIBLE);
                RatingBar ratingBar = context.findViewById(R.id.rb_ratingbar);
                ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(context, rateView));
            } else {
                context.prefsEditor.putInt(context.getResources().getString(R.string.prefs_rating_count), rateCount);
            }
            // One commit covers both branches, saving either the reset or the incremented count.
            context.prefsEditor.commit();
        }
    }

    /**
     * The click waits until Checkout has a billing connection; BillingLauncher then starts the
     * purchase.
     */
    public View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            billingManager.whenReady(new BillingLauncher());
        }
    };

    /**
     * Relies on the flow registered by createPurchaseFlow in InitTask; the outcome of the purchase
     * is delivered to PurchaseCallback.
     */
    private class BillingLauncher extends Checkout.EmptyListener {
        @Override
        public void onReady(BillingRequests requests) {
            PurchaseFlow purchaseFlow = billingManager.getPurchaseFlow();
            // Product type "inapp", the "full_version" product id and no developer payload. The id
            // must match the one loaded in InitTask and checked in PurchaseListener.
            requests.purchase("inapp",
                    "full_version", null, purchaseFlow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        // Request code 11 is the uninstall screen started from onClickUninstall, and a cancel
        // there is only logged. Every other result goes to Checkout first so a pending purchase
        // flow can complete, then to the superclass.
        Log.e(TAG, "onActivityResult");
        if (requestCode == 11 && responseCode == RESULT_CANCELED) {
            Log.e(TAG, "Activity result = canceled");
        } else if (billingManager == null) {
            super.onActivityResult(requestCode, responseCode, intent);

        } else {
            billingManager.onActivityResult(requestCode, responseCode, intent);
            super.onActivityResult(requestCode, responseCode, intent);
        }

    }

    @Override
    public void onDestroy() {
        // Dismisses a spinner that may still be showing before the window goes away, then stops
        // the Checkout started in InitTask.
        if (progressDialog != null) progressDialog.dismiss();
        billingManager.stop();
        super.onDestroy();

    }

    /**
     * Layout click handlers: this one and the next two each open their screen without extras.
     */
    public void onClickLogs(View v) {
        Intent intent = new
                Intent(this, LogsActivity.class);
        startActivity(intent);
    }

    public void onClickUsers(View v) {
        Intent intent = new
                Intent(this, UsersActivity.class);
        startActivity(intent);
    }

    public void onClickSettings(View v) {
        Intent intent = new
                Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Android will not uninstall a package that is an active device admin. So when the admin is
     * active, the user confirms first, the admin right is removed, and then the system uninstall
     * screen opens with request code 11. Without an active admin, the uninstall screen opens
     * directly.
     */
    public void onClickUninstall(View v) {
        if (policyManager.isAdminActive(adminComponent)) {
            dialog =
                    new AlertDialog.Builder(MainActivity.this)
                            .create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getResources().getString(R.string.uninstall_title));
            dialog.setMessage(getResources().getString(R.string.uninstall_msg));

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.uninstall_positive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            policyManager.removeActiveAdmin(adminComponent);
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:com.valvitro.snoopdetector"));
                            startActivityForResult(intent, 11);

                        }
                    });
            // Cancel and back both dismiss through the field, which holds this same dialog.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.dialog.dismiss();
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only the back key is consumed; other keys return false and get the dialog's
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        MainActivity.this.dialog.dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.valvitro.snoopdetector"));
            startActivity(intent);
        }
    }

    /**
     * Toggles the stored power flag, treating a missing flag as on. Switching off stops a running
     * service through the power-off spinner; if no service runs, only the flag changes. Switching
     * on starts the service in the background unless it already runs. Both branches end in the
     * single commit at the bottom.
     */
    public void onClickPower(View view) {
        if (powerOffInProgress) return;
        boolean serviceRunning = AppHelpers.isServiceRunning(ServiceForeground.class, this);

        powerOn = prefs.getBoolean(getResources().getString(R.string.prefs_poweredOn), true);
        if (powerOn) {
            powerButton.setVisibility(View.INVISIBLE);
            powerButton.setImageResource(R.drawable.red_power);
            powerButton.setVisibility(View.VISIBLE);
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_poweredOn), false);
            powerOn = false;
            Toast.makeText(this, "Powering off...", Toast.LENGTH_SHORT).show();
            if (serviceRunning) {
                // Cleared again by PowerOffTask once the service has stopped
                powerOffInProgress = true;
                showPowerOffProgress();
            }
        } else {
            powerButton.setVisibility(View.INVISIBLE);
            powerButton.setImageResource(R.drawable.green_power);
            powerButton.setVisibility(View.VISIBLE);
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_poweredOn), true);
            powerOn = true;
            if (!serviceRunning) {
                serviceStartTask = new ServiceStartTask();
                serviceStartTask.execute();
            }
        }
        prefsEditor.commit();
    }

    /**
     * The dialog cannot be cancelled, which blocks the screen until PowerOffTask dismisses it in
     * onPostExecute. While it shows, a further call changes nothing.
     */
    public void showPowerOffProgress() {
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_powering_off));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        powerOffTask = new PowerOffTask();
        powerOffTask.execute();
    }

    /**
     * Although this is an AsyncTask, all its work sits in onPreExecute, which runs on the UI
     * thread when execute is called; doInBackground and onPostExecute do nothing. Here a missing
     * power flag counts as off.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            Log.e(TAG, "initAsyncTask");
            powerOn = prefs.getBoolean(getResources().getString(R.string.prefs_poweredOn), false);
            // When the power is on and setup is done, a stopped service is started again; before
            // setup, nothing is started.
            if (powerOn) {
                powerButton.setImageResource(R.drawable.green_power);
                boolean setupComplete = prefs.getBoolean(
                        getResources().getString(R.string.prefs_setup_completeV3), false);
                if (setupComplete)
                    if (!AppHelpers.isServiceRunning(ServiceForeground.class, MainActivity.this)) {
                        serviceStartTask = new ServiceStartTask();
                        serviceStartTask.execute();
                    }
            } else {
                powerButton.setImageResource(R.drawable.red_power);
                // The off case stops a running service only on API 26 and later; on older versions
                // a running service is left alone here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean serviceRunning = AppHelpers.isServiceRunning(ServiceForeground.class, MainActivity.this);
                    if (serviceRunning) showPowerOffProgress();
                }
            }


            // The first run for this activity starts Checkout, registers PurchaseCallback as the
            // purchase flow listener and loads the inventory. Later runs only hide the footer when
            // a purchase is already stored; they never show it.
            if (!initialized) {
                initialized = true;
                billingManager.start();
                billingManager.createPurchaseFlow(new PurchaseCallback());
                billingClient = billingManager.makeInventory();
                // Load all purchases plus the "full_version" in-app product
                // This product id must match the one launched in BillingLauncher and the one
                // checked in PurchaseListener.
                billingClient.load(Inventory.Request.create().loadAllPurchases()
                        .loadSkus(ProductTypes.IN_APP, "full_version"), new PurchaseListener());

            } else {

                boolean isPurchased = prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);
                if (isPurchased) {
                    footer.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
        }
    }

    /**
     * Starts the detection service through AppHelpers off the UI thread, passing the application
     * context rather than this activity.
     */
    public class ServiceStartTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            AppHelpers.startDetectionService(getApplicationContext());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    public class PowerOffTask extends AsyncTask<Void, Void, Void> {

        /**
         * Per task instance, so the stop request is sent once per task however many times the loop
         * below polls.
         */
        private boolean started = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Ask the service to stop once, then wait until it is gone
            while (AppHelpers.isServiceRunning(ServiceForeground.class, getApplicationContext())) {
                if (started == false) {
                    started = true;
                    Intent intent = new
                            Intent(getApplicationContext(), ServiceForeground.class);
                    intent.putExtra("do_power_off", true);
                    // The stop request reaches the service as a start intent with the do_power_off
                    // extra set.
                    startService(intent);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the loop ends; clearing powerOffInProgress makes the
            // power button respond again.
            if (progressDialog != null) progressDialog.dismiss();
            powerOffInProgress = false;

        }

    }

    /**
     * Feedback shorter than 10 characters is refused with a toast, and the prompt stays open; for
     * example, "too slow" has 8 characters and is refused. Longer text hides the prompt, closes
     * the keyboard, turns the prompt off for good and is posted by FeedbackTask.
     */
    public void sendFeedback(View v) {
        EditText et = findViewById(R.id.et_rating_feedback);
        // Kept in a field because FeedbackTask reads it later from its worker thread.
        feedbackText = et.getText().toString();
        if (feedbackText.length() < 10) {
            Toast.makeText(this, getResources().getString(R.string.rating_too_short),
                    Toast.LENGTH_SHORT).show();
        } else {
            RelativeLayout rateView = findViewById(R.id.rl_ratingbar_container);
            rateView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_show_rating), false);
            prefsEditor.commit();
            FeedbackTask feedbackTask = new FeedbackTask();
            feedbackTask.execute();
        }
    }

    /**
     * Posts the feedback text and ratingStars as a multipart form from a worker thread, using a
     * new OkHttpClient for each task.
     */
    public class FeedbackTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... args) {

            OkHttpClient httpClient = new OkHttpClient();

            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("feedback", feedbackText)
                    .addFormDataPart("stars", ratingStars)
                    .addFormDataPart("knockknock", "FEEDBACK_KEY_PLACEHOLDER")
                    .build();

            Request request = new Request.Builder()
                    .url("https://developer.example/snoopdetector/appscripts/feedback.php")
                    .post(body)
                    .build();

            // execute blocks until the response arrives; the body is read and discarded, and an
            // IOException is only printed.
            Call call = httpClient.newCall(request);
            Response response = null;
            try {
                response = call.execute();
                response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Always true, and onPostExecute ignores it, so the user is told nothing about success
            // or failure.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Receives the inventory loaded in InitTask, where result.get("inapp") picks the in-app
     * product type. When billing supports it, the purchases are searched for "full_version" in the
     * PURCHASED state. A match sets the record limit to 50 and hides the footer. No match, or no
     * support, sets the limit to 5 and calls updatePurchaseUi.
     */
    public class PurchaseListener implements Inventory.Callback {

        @Override
        public void onLoaded(Inventory.Products result) {
            Objects.requireNonNull(result);
            Inventory.Product product = result.get("inapp");
            if (product.supported) {
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_isOneTimePurchaseSupported), true);
                prefsEditor.commit();
                Purchase.State state = Purchase.State.PURCHASED;
                Purchase purchased = null;
                // Entries with another id or in any other state are skipped, and the first match
                // ends the search.
                for (Purchase p : product.getPurchases()) {
                    if(p.sku.equals("full_version")) {
                        if(p.state==state) {
                            purchased = p;
                            break;
                        }
                    }
                }
                if (purchased != null) {
                    prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
                    prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
                    prefsEditor.commit();
                    footer.setVisibility(View.GONE);
                    Log.e(TAG, "product is purchased " );
                } else {
                    prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
                    prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
                    prefsEditor.commit();
                    Log.e(TAG, "product NOT purchased " + product.id);
                    // The flags are committed before this call, so updatePurchaseUi reads the new
                    // supported and purchased values.
                    updatePurchaseUi(MainActivity.this);
                }
            } else {
                Log.e(TAG, "product not supported " + product.id);
                // Storing unsupported makes updatePurchaseUi hide the purchase button and message
                // and show the error text.
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false);
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
                prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
                prefsEditor.commit();
                updatePurchaseUi(MainActivity.this);
            }
        }
    }

    /**
     * Receives the result of the purchase flow started by BillingLauncher. Success stores the same
     * purchased flag and limit of 50 as PurchaseListener and hides the footer at once. Errors
     * change nothing.
     */
    public class PurchaseCallback extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase result) {
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
            prefsEditor.commit();
            footer.setVisibility(View.GONE);
        }


        @Override
        public void onError(int responseCode, Exception e) {

        }
    }
}
