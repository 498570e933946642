/*
 * A settings screen for detection and alert options, where most options are locked until a
 * one-time in-app purchase is made. Every setting lives in one private SharedPreferences file.
 * onCreate and onResume read it, and each handler writes its change through the shared editor and
 * commits it at once. The detection method is stored as 99 for failed logins, which needs an
 * active device admin, or 98 for persistent. Picking failed logins without admin shows an in-page
 * splash, and its activate button sends the system admin request that comes back through
 * onActivityResult with code 45. Purchases use an ActivityCheckout built in the constructor,
 * started in onCreate and stopped in onDestroy, and results come back through onActivityResult to
 * PurchaseListener.
 */
package com.valvitro.snoopdetector;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.camera.AppHelpers;
import app.camera.EmailToggleListener;
import app.camera.SettingsPurchaseListener;

import com.valvitro.snoopdetector.LockScreen.PatternViewActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseFlow;

/**
 * Views and state are public fields, and the activity itself is handed to EmailToggleListener and
 * SettingsPurchaseListener, so renaming or retyping fields may affect those classes.
 */
public class SettingsActivity extends AppCompatActivity
{

    //views
    public Switch sendEmailSwitch;
    public TextView emailAddressView;
    public TextView versionView;
    public TextView attemptsTitle;
    public TextView attemptsView;
    public CheckBox patternLockCheckBox;
    public CheckBox usageCheckBox;
    public RadioButton persistentRadio;
    public RadioButton failedAttemptsRadio;
    public ScrollView mainScroll;
    public ScrollView adminSplashScroll;
    public RelativeLayout adminSplashLayout;
    public IndicatorSeekBar thresholdSeekBar;

    public RelativeLayout footerLayout; //purchase footer
    /**
     * The purchase footer views and oneTimePurchaseError are only looked up in onCreate when the
     * app is not purchased, so they stay null on a purchased install.
     */
    public RelativeLayout purchaseLayout; //purchase layout
    public TextView purchaseMsg;
    public Button purchaseButton;
    public TextView oneTimePurchaseError;

    //preferences
    public SharedPreferences prefs;
    /**
     * One editor, created in onCreate, is shared by every handler, and each put is followed by a
     * synchronous commit() so later prefs reads in the same flow see the new value.
     */
    public SharedPreferences.Editor prefsEditor;
    public AppHelpers appHelper;
    /**
     * Scratch value for the attempts dialog, reloaded from prefs each time the dialog opens and
     * holding 1 to 4 while it is open.
     */
    public int maxAttempts;
    public String prefsName;
    /**
     * Guard that stops the premium button and footer button from starting a second purchase flow.
     * It is set while a purchase runs or when one-time purchases are unsupported, and cleared by
     * PurchaseListener or the dialog's cancel.
     */
    public boolean purchasing;
    /**
     * Read and cleared only in the email dialog's OK path, where it turns the send-email
     * preference on once a valid address is saved; nothing in this class sets it to true.
     */
    public boolean pendingEmailSend;
    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    /**
     * Last text entered in the email dialog, trimmed; it starts empty.
     */
    public String email;
    /**
     * Final because it is built in the constructor; its life follows the activity, started in
     * onCreate and stopped in onDestroy.
     */
    public final ActivityCheckout billingClient;



    public SettingsActivity()
    {
        //set up the checkout for in app purchases
        super();
        Billing billing = ApplicationClass.instance.billing;
        billingClient = Checkout.forActivity(this, billing);
        appHelper = new AppHelpers();
        prefsName = "com.snoopdetector";
        purchasing = false;
        pendingEmailSend = false;
        email = "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_settings);

        //toolbar settings
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //get preferences
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //get the views
        sendEmailSwitch = findViewById(R.id.sw_sendEmail);
        emailAddressView = findViewById(R.id.tv_emailAddress);
        attemptsTitle = findViewById(R.id.tv_attemptsTitle);
        attemptsView = findViewById(R.id.tv_attempts);
        patternLockCheckBox = findViewById(R.id.chk_pattern_lock);
        usageCheckBox = findViewById(R.id.chk_usage);
        persistentRadio = findViewById(R.id.rb_persistent);
        failedAttemptsRadio = findViewById(R.id.rb_failedAttempts);
        versionView = findViewById(R.id.tv_version);
        footerLayout = findViewById(R.id.rl_footer);
        mainScroll = findViewById(R.id.scrollView);
        adminSplashScroll = findViewById(R.id.sv_splash_admin);
        adminSplashLayout = findViewById(R.id.rl_splash_admin);
        thresholdSeekBar = findViewById(R.id.sb_threshold);

        //get the admin device manager
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Identifies this app's DeviceAdminReceiver, both for the isAdminActive checks and for the
        // admin request in onClickActivate.
        adminComponent = new ComponentName(this, DeviceAdminReceiver.class);

        try
        {
            // If the package lookup fails, the version text keeps whatever the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getResources().getString(R.string.version) + " " + versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        boolean patternLockEnabled = prefs.getBoolean(getResources().getString(R.string.prefs_lock_pattern_on), false);
        patternLockCheckBox.setChecked(patternLockEnabled);
        // Depends on devicePolicyManager and adminComponent, so it has to stay after they are
        // assigned above.
        updateDetectionRadios();
        boolean isPurchased = prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);
        if (!isPurchased) {
            //show the purchase footer and set up the purchase flow
            footerLayout.setVisibility(View.VISIBLE);
            purchaseLayout = findViewById(R.id.rl_purchase);
            purchaseLayout.setVisibility(View.VISIBLE);
            purchaseButton = findViewById(R.id.btn_purchase);
            purchaseButton.setOnClickListener(purchaseClickListener);
            purchaseMsg = findViewById(R.id.tv_purchase_msg);
            purchaseMsg.setText(getResources().getString(R.string.purchase_settings));
            purchasing = false;
            // The billing connection is started and then PurchaseListener is registered as the
            // purchase flow's receiver; showPurchaseDialog fetches this same flow with
            // getPurchaseFlow, so it must exist before any purchase starts.
            billingClient.start();
            billingClient.createPurchaseFlow(new PurchaseListener());
            // The supported flag defaults to false, so unless it was stored as true the buy button
            // and message are hidden and the error is shown. Setting purchasing to true makes
            // purchaseClickListener and onClickPremium ignore every click.
            if (!prefs.getBoolean(getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false)) {
                purchaseButton.setVisibility(View.GONE);
                purchaseMsg.setVisibility(View.GONE);
                oneTimePurchaseError = findViewById(R.id.tv_oneTimePurchaseError);
                oneTimePurchaseError.setVisibility(View.VISIBLE);
                purchasing = true;
            }
            // Besides graying the premium controls, this writes the send-email preference as
            // "false", so the switch state read below comes out unchecked.
            lockPremiumOptions();
        }
        else
        {
            // enablePremiumOptions unchecks the email switch, and the block below then restores it
            // from prefs, so this call must stay before that block.
            enablePremiumOptions();
        }

        //show the stored email address, if there is one
        String emailAddress = prefs.getString(getResources().getString(R.string.prefs_emailAddress), "false");
        if (emailAddress.equals("false"))
        {
            emailAddressView.setHint(getResources().getString(R.string.email_address_hint));
            sendEmailSwitch.setChecked(false);
        }
        else
        {
            emailAddressView.setText(emailAddress);
            // The send-email flag is kept as the strings "true" or "false", not as a boolean.
            if (prefs.getString(getResources().getString(R.string.prefs_settingsSendEmail), "false").equals("true"))
            {
                sendEmailSwitch.setChecked(true);
            }
            else
            {
                sendEmailSwitch.setChecked(false);
            }
        }

        // Three attempts is used when the count has never been chosen.
        String attempts = Integer.toString(prefs.getInt(getResources().getString(R.string.prefs_maxFailedAttempts), 3));

        //set up the messages
        sendEmailSwitch.setOnCheckedChangeListener(new EmailToggleListener(this));
        attemptsTitle.setText(getResources().getString(R.string.attempts_title));
        attemptsView.setText(getResources().getString(R.string.failed_attempts) + " " + attempts + ".");
        // Detection method 99 gets wording with the attempt count, for example description1 + " 3
        // " + description2 for three attempts; a missing value falls back to 98 and the persistent
        // wording.
        if (prefs.getInt(getResources().getString(R.string.prefs_detection_method), 98) == 99)
        {
            sendEmailSwitch.setText(getResources().getString(R.string.switch_emailDescription1)
                    + " " + attempts + " " + getResources().getString(R.string.switch_emailDescription2));
        }
        else
        {
            sendEmailSwitch.setText(getResources().getString(R.string.switch_emailDescPersistent));
        }

        // Threshold progress defaults to 4 when none is stored.
        int thresholdSetting = prefs.getInt(getResources().getString(R.string.prefs_confidence_progress), 4);
        thresholdSeekBar.setProgress(thresholdSetting);
        thresholdSeekBar.setOnSeekChangeListener(new OnSeekChangeListener()
        {
            @Override
            public void onSeeking(SeekParams seekParams)
            {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar)
            {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-run on every return so that an admin revoked in system settings while away drops the
        // method back to persistent.
        updateDetectionRadios();
        // doUsageTracking stores true before sending the user to the system usage-access screen.
        // Here the real permission is checked: if it was granted the box is checked, otherwise the
        // flag is cleared so stored state matches reality. A stored false leaves the box alone.
        if (prefs.getBoolean(getResources().getString(R.string.prefs_usage_stats_on), false))
        {
            if (AppHelpers.hasUsageStatsPermission(this))
            {
                usageCheckBox.setChecked(true);
            }
            else
            {
                usageCheckBox.setChecked(false);
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_usage_stats_on), false);
                prefsEditor.commit();
            }
        }
    }

    /**
     * If admin is not active it forces 98 before reading, so 99 only survives while admin is
     * active. For example, a stored 99 with admin revoked becomes 98 and the persistent radio is
     * checked.
     */
    public final void updateDetectionRadios()
    {
        //make sure our admin is still an admin (in case they disabled it)
        if (!devicePolicyManager.isAdminActive(adminComponent))
        {
            prefsEditor.putInt(getResources().getString(R.string.prefs_detection_method), 98);
            prefsEditor.commit();
        }

        //update the radio buttons
        int detectionMethod = prefs.getInt(getResources().getString(R.string.prefs_detection_method), 98);

        if (detectionMethod == 99)
        {
            persistentRadio.setChecked(false);
            failedAttemptsRadio.setChecked(true);
        }
        else
        {
            persistentRadio.setChecked(true);
            failedAttemptsRadio.setChecked(false);
        }
    }

    /**
     * Non-premium users get the purchase dialog with the attempts message (type 11) instead of the
     * picker.
     */
    public void attemptsOptions(View view)
    {
        boolean isPurchased = prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);
        if (!isPurchased)
        {
            showPurchaseDialog(11);
            return;
        }

        final String[] attemptList = {"1", "2", "3", "4"};
        // Preselected index is the count minus one, so a stored 3 checks item index 2, the "3"
        // entry.
        maxAttempts = prefs.getInt(getResources().getString(R.string.prefs_maxFailedAttempts), 3);

        final AlertDialog.Builder attemptsDialog = new AlertDialog.Builder(this);
        attemptsDialog.setTitle(getResources().getString(R.string.dialog_title_attempts));
        //the dialog index is zero-based, the attempt count starts at one
        attemptsDialog.setSingleChoiceItems(attemptList, maxAttempts - 1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Only the field changes here, so tapping index 1 sets maxAttempts to 2, but
                // nothing is stored until OK; Cancel leaves the preference as it was.
                maxAttempts = i + 1;
            }
        });

        attemptsDialog.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

                //update the maximum number of attempts displayed everywhere in the app
                sendEmailSwitch.setText(getResources().getString(R.string.switch_emailDescription1) + " " + maxAttempts +
                        " " + getResources().getString(R.string.switch_emailDescription2));
                attemptsTitle.setText(getResources().getString(R.string.attempts_title));
                attemptsView.setText(getResources().getString(R.string.failed_attempts) + " " + maxAttempts + ".");

                // The new count is stored only after the switch text and attempts label are
                // updated with it.
                prefsEditor.putInt(getResources().getString(R.string.prefs_maxFailedAttempts), maxAttempts);
                prefsEditor.commit();

                //remove the dialog
                dialogInterface.dismiss();
            }
        });

        attemptsDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                //remove the dialog
                dialogInterface.dismiss();
            }
        });

        AlertDialog attemptsDialogVisible = attemptsDialog.create();
        attemptsDialogVisible.show();
    }

    /**
     * Created as a field initializer but attached only in onCreate's not-purchased branch. It
     * hands a readiness callback to SettingsPurchaseListener unless a purchase is already running.
     */
    public View.OnClickListener purchaseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(!purchasing)
            {
                billingClient.whenReady(new SettingsPurchaseListener(SettingsActivity.this));
            }
        }
    };


    /**
     * Receives the outcome of the purchase flow created in onCreate. Success stores the purchased
     * flag with a 50-record limit and unlocks the UI; any error stores not-purchased with a
     * 5-record limit and locks it again.
     */
    public class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase)
        {
            // Clearing the guard lets the buy buttons start a new flow later.
            purchasing = false;
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
            prefsEditor.commit();
            footerLayout.setVisibility(View.GONE);

            enablePremiumOptions();
        }

        @Override
        public void onError(int code, Exception ex)
        {
            purchasing = false;
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
            prefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
            prefsEditor.commit();
            lockPremiumOptions();
        }
    }

    /**
     * Same guarded start as purchaseClickListener, in a form taking a View so it can serve as a
     * layout onClick handler.
     */
    public void onClickPremium(View view)
    {
        if (!purchasing)
        {
            billingClient.whenReady(new SettingsPurchaseListener(SettingsActivity.this));
        }

    }

    public void onClickEmail(View view)
    {
        showEmailDialog();
    }

    /**
     * The view is the check box that was just clicked, so isChecked already shows the new state.
     */
    public void doUsageTracking(View view)
    {
        final CheckBox checked = (CheckBox) view;
        boolean isPurchased = prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);
        if (!isPurchased)
        {
            // The click has already checked the box, so it is unchecked again before the purchase
            // dialog (type 15) is offered.
            checked.setChecked(false);
            showPurchaseDialog(15);
            return;
        }

        if (checked.isChecked())
        {
            //make sure we have permissions
            if (!AppHelpers.hasUsageStatsPermission(this))
            {
                //request it
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.dialog_title_usage));
                builder.setMessage(getResources().getString(R.string.dialog_msg_usage));
                builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        //make sure we turn this setting on when we get the others in onResume
                        prefsEditor.putBoolean(getResources().getString(R.string.prefs_usage_stats_on), true);
                        prefsEditor.commit();

                        //send the user to enable the usage tracking
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // These flags keep the system settings screen out of history and recents,
                        // so leaving it returns to this activity, where onResume re-checks.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Nothing was stored, so only the check box needs reverting.
                        checked.setChecked(false);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog usageDialog = builder.create();
                usageDialog.show();
                return;
            }
            else
            {
                //turn the setting on
                prefsEditor.putBoolean(getResources().getString(R.string.prefs_usage_stats_on), true);
            }
        }
        else
        {
            //turn the setting off -- we don't do anything else here
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_usage_stats_on), false);
        }

        //don't forget to commit the change
        prefsEditor.commit();
    }

    /**
     * The type picks the message: 10 pattern lock, 11 attempts, 13 persistent, 15 usage stats; any
     * other value shows only the title. The purchase result does not come back here but through
     * onActivityResult to the checkout and then PurchaseListener.
     */
    public final void showPurchaseDialog(final int type)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_title_purchase));

        switch (type)
        {
            case 10:
                builder.setMessage(getResources().getString(R.string.dialog_msg_purchase_pattern_lock));
                break;

            case 11:
                builder.setMessage(getResources().getString(R.string.dialog_msg_purchase_attempts));
                break;

            case 13:
                builder.setMessage(getResources().getString(R.string.dialog_msg_purchase_persistent));
                break;

            case 15:
                builder.setMessage(getResources().getString(R.string.dialog_msg_purchase_usage_stats));
                break;

            default:
                break;
        }

        builder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();   //get rid of the dialog
                // Set before the asynchronous start so that taps on the other buy buttons are
                // ignored while the flow runs.
                purchasing = true;

                //Launch the purchase
                billingClient.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(BillingRequests requests) {
                        PurchaseFlow purchaseFlow = billingClient.getPurchaseFlow();
                        // Requests the "inapp" product "full_version" with no developer payload,
                        // using the flow that has PurchaseListener attached.
                        requests.purchase("inapp", "full_version", null, purchaseFlow);
                    }
                });
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                purchasing = false;
            }
        });
        AlertDialog purchaseDialog = builder.create();
        purchaseDialog.show();
    }

    /**
     * Prefills the stored address unless the "false" marker is stored; the result is applied only
     * when OK is pressed.
     */
    public final void showEmailDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.email_address_hint));

        final EditText input = new EditText(this);
        builder.setView(input);

        if (!prefs.getString(getResources().getString(R.string.prefs_emailAddress), "false").equals("false"))
        {
            input.setText(prefs.getString(getResources().getString(R.string.prefs_emailAddress), "false"));
        }

        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //check if the email address is valid
                email = input.getText().toString().trim();

                if(email.trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+"))
                {
                    //email is valid
                    emailAddressView.setText(email);

                    //store the address
                    prefsEditor.putString(getResources().getString(R.string.prefs_emailAddress), email);
                    // The send flag is written in the same commit as the address, so it is never
                    // stored as on without a valid address.
                    if (pendingEmailSend)
                    {
                        //this must have been an attempt to enable sending emails -- we succeeded, mark it down.
                        pendingEmailSend = false;
                        prefsEditor.putString(getResources().getString(R.string.prefs_settingsSendEmail), "true");
                    }

                    prefsEditor.commit();
                }
                else
                {
                    //email is not valid - it's back to nothing
                    prefsEditor.putString(getResources().getString(R.string.prefs_emailAddress), "false");
                    prefsEditor.putString(getResources().getString(R.string.prefs_settingsSendEmail), "false");
                    prefsEditor.commit();

                    //make sure to reset out text boxes and whatnot as necessary
                    emailAddressView.setText("");
                    emailAddressView.setHint(getResources().getString(R.string.email_address_hint));
                    sendEmailSwitch.setChecked(false);

                    //and let the user know
                    if (email.length() > 4)
                    {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The switch is unchecked only when no address is stored; with a saved address,
                // cancelling keeps the switch as it was.
                if (prefs.getString(getResources().getString(R.string.prefs_emailAddress), "false").equals("false"))
                {
                    sendEmailSwitch.setChecked(false);
                }
                dialog.cancel();
            }
        });
        AlertDialog emailDialogVisible = builder.create();
        emailDialogVisible.show();
    }


    /**
     * Checking the box opens the pattern screen in learning mode with request code 41, and the box
     * is re-synced in onActivityResult. Unchecking writes the pattern-lock flag as false at once.
     */
    public void doPatternLock(View view)
    {
        CheckBox checked = (CheckBox) view;
        boolean isPurchased = prefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);
        if (!isPurchased)
        {
            checked.setChecked(false);
            // The click has already toggled the box, so it is unchecked before offering the
            // purchase (type 10).
            showPurchaseDialog(10);
            return;
        }

        if(checked.isChecked())
        {
            Intent intent = new Intent(this, PatternViewActivity.class);

            //tell the pattern screen to learn a new pattern
            Bundle bundle = new Bundle();
            bundle.putBoolean(getResources().getString(R.string.bundle_pattern_learning), true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 41);
        }
        else
        {
            //turn the pattern lock off
            prefsEditor.putBoolean(getResources().getString(R.string.prefs_lock_pattern_on), false).commit();
            Toast.makeText(this, getResources().getString(R.string.lockscreen_cleared), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK re-reads the stored flag into the check box. The early return keeps this
        // branch from reaching the second super call at the end.
        if (requestCode == 41)
        {
            //reflect the stored pattern lock setting
            if (resultCode == RESULT_OK)
            {
                boolean patternLockSetting = prefs.getBoolean(getResources().getString(R.string.prefs_lock_pattern_on), false);
                patternLockCheckBox.setChecked(patternLockSetting);
            }

            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        else if (requestCode == 45)
        {
            //the user answered the device admin request -- use failed logins only if it was granted
            if (resultCode == RESULT_OK)
            {
                // Request code 45 is the device admin request from onClickActivate; if it was
                // granted, failed-login detection (99) is selected, otherwise persistent (98).
                persistentRadio.setChecked(false);
                failedAttemptsRadio.setChecked(true);
                prefsEditor.putInt(getResources().getString(R.string.prefs_detection_method), 99);
                prefsEditor.commit();
            }
            else
            {
                persistentRadio.setChecked(true);
                failedAttemptsRadio.setChecked(false);
                prefsEditor.putInt(getResources().getString(R.string.prefs_detection_method), 98);
                prefsEditor.commit();
            }

            //get rid of the admin splash screen and show the rest
            mainScroll.setVisibility(View.VISIBLE);
            adminSplashLayout.setVisibility(View.GONE);
            adminSplashScroll.setVisibility(View.GONE);
        }
        else
        {
            //returning from purchasing
            billingClient.onActivityResult(requestCode, resultCode, data);
        }
        // Request codes other than 41, including purchase results after the checkout has handled
        // them, reach the superclass here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grays the premium labels with the disabled color, makes the switch unclickable, and disables
     * the usage and pattern check boxes. The send-email flag is forced to "false" so a locked
     * install never keeps email sending on.
     */
    public final void lockPremiumOptions()
    {
        sendEmailSwitch.setTextColor(getResources().getColor(R.color.disabled));
        sendEmailSwitch.setClickable(false);
        sendEmailSwitch.setChecked(false); //belt-n-suspenders
        ((TextView)findViewById(R.id.tv_usageTitle)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_usageExplain)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_send_emailTitle)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_emailTitle)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_emailAddress)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_lockScreenTitle)).setTextColor(getResources().getColor(R.color.disabled));
        ((TextView)findViewById(R.id.tv_lockScreen)).setTextColor(getResources().getColor(R.color.disabled));
        usageCheckBox.setEnabled(false);
        patternLockCheckBox.setEnabled(false);

        //make sure our pending pref is updated
        prefsEditor.putString(getResources().getString(R.string.prefs_settingsSendEmail), "false");
        prefsEditor.commit();
    }

    /**
     * Unlocked labels copy tv_attempts' default text color so they match the ordinary settings
     * text. The usage title is placed directly below the threshold bar.
     */
    public final void enablePremiumOptions()
    {
        footerLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_premiumTitle).setVisibility(View.GONE);
        findViewById(R.id.tv_premiumExplain).setVisibility(View.GONE);
        // A new LayoutParams with only the BELOW rule replaces whatever size, rules and margins
        // the layout file gave the usage title.
        RelativeLayout.LayoutParams usageLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        usageLayout.addRule(RelativeLayout.BELOW, R.id.sb_threshold);
        findViewById(R.id.tv_usageTitle).setLayoutParams(usageLayout);

        TextView gray = findViewById(R.id.tv_attempts);

        sendEmailSwitch.setTextColor(gray.getTextColors().getDefaultColor());
        sendEmailSwitch.setClickable(true);
        // onCreate restores the switch from prefs after this call; after a fresh purchase in
        // PurchaseListener the switch simply stays off.
        sendEmailSwitch.setChecked(false);
        ((TextView)findViewById(R.id.tv_usageTitle)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_usageExplain)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_send_emailTitle)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_emailTitle)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_emailAddress)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_lockScreenTitle)).setTextColor(gray.getTextColors().getDefaultColor());
        ((TextView)findViewById(R.id.tv_lockScreen)).setTextColor(gray.getTextColors().getDefaultColor());
        findViewById(R.id.tv_premiumTitle).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_premiumExplain).setVisibility(View.INVISIBLE);
        usageCheckBox.setEnabled(true);
        patternLockCheckBox.setEnabled(true);
    }

    @Override
    public void onDestroy()
    {
        //close our billing connection
        billingClient.stop();

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        return true;
    }


    /**
     * While the admin splash is showing, back returns to the main settings instead of leaving. The
     * radios are re-synced in case admin was granted meanwhile.
     */
    @Override
    public void onBackPressed()
    {
        if (adminSplashLayout.getVisibility() == View.VISIBLE)
        {
            //if we're looking for activating admin permissions and the user taps back, go back to standard
            //settings screen and update the detection method in case they requested it
            updateDetectionRadios();
            mainScroll.setVisibility(View.VISIBLE);
            adminSplashLayout.setVisibility(View.GONE);
            adminSplashScroll.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    /**
     * The toolbar up arrow does the same as back while the splash is showing; otherwise
     * navigateUpFromSameTask needs a parent activity declared for this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            if (adminSplashLayout.getVisibility() == View.VISIBLE)
            {
                //the user is currently looking for activating admin permissions and wants to
                //get back to the standard settings screen. We'll update the detection method
                //as they may have requested it.
                updateDetectionRadios();
                mainScroll.setVisibility(View.VISIBLE);
                adminSplashLayout.setVisibility(View.GONE);
                adminSplashScroll.setVisibility(View.GONE);
                return true;
            }

            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without active admin, the main scroll is swapped for the splash and the method returns with
     * the stored method unchanged. The radios are then re-synced by onActivityResult code 45 or by
     * back or up through updateDetectionRadios.
     */
    public void onRadioFailedLogin(View view)
    {
        //check if we have permission
        if (!devicePolicyManager.isAdminActive(adminComponent))
        {
            mainScroll.setVisibility(View.GONE);
            adminSplashLayout.setVisibility(View.VISIBLE);
            adminSplashScroll.setVisibility(View.VISIBLE);
            return;
        }
        persistentRadio.setChecked(false);
        failedAttemptsRadio.setChecked(true);
        prefsEditor.putInt(getResources().getString(R.string.prefs_detection_method), 99);
        prefsEditor.commit();
    }

    /**
     * Persistent detection needs no permission, so it is stored at once.
     */
    public void onRadioPersistent(View view)
    {
        persistentRadio.setChecked(true);
        failedAttemptsRadio.setChecked(false);
        prefsEditor.putInt(getResources().getString(R.string.prefs_detection_method), 98);
        prefsEditor.commit();
    }

    /**
     * Asks the system to make adminComponent a device admin, showing the device_admin string as
     * the explanation; the answer arrives in onActivityResult with code 45.
     */
    public void onClickActivate(View view)
    {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.device_admin));
        startActivityForResult(intent, 45);
    }
}
