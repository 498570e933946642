package com.valvitro.snoopdetector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.camera.AppHelpers;
import app.camera.UsersCancelClickListener;
import app.camera.UsersUpgradeClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;

import java.io.File;

public class UsersActivity extends AppCompatActivity {

  public class DeleteProfileTask extends AsyncTask<Void, Void, Void>{

    @Override
    public Void doInBackground(Void... params) {

      // Delete the profile

      File file = new File(mProfilesPath + File.separator + mSelectedProfile);
      if (file.exists())
        file.delete();

      return null;
    }


    @Override
    public void onPostExecute(Void result) {

      // The list is rebuilt from disk, so the deleted profile's slot goes back to blank.
      refreshProfiles();
      mProgressLayout.setVisibility(View.GONE);
      mBusy = false;
    }


    @Override
    public void onPreExecute() {

      // mBusy is set on the UI thread before the delete starts, which blocks back and home until
      // onPostExecute clears it.
      mBusy = true;
      mUserToolbar.setVisibility(View.INVISIBLE);
      mProgressLayout.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }
  }


  public class PurchaseCallback extends EmptyRequestListener<Purchase> {

    @Override
    public void onSuccess(Purchase result)
    {
      mPrefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), true);
      // A successful purchase raises maxRecords to 50; a failed one in b() sets it back to 5.
      mPrefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 50);
      mPrefsEditor.commit();

      mPurchasePending = false;
      mFooterLayout.setVisibility(View.INVISIBLE);
      mFooterLayout.setVisibility(View.GONE);
      Log.e(TAG, "purchase success");
    }

    @Override
    public void onError(int responseCode, Exception e)
    {
      // On any billing error the purchased flag is written as false, even if it was true before.
      mPrefsEditor.putBoolean(getResources().getString(R.string.prefs_isPurchased), false);
      mPrefsEditor.putInt(getResources().getString(R.string.prefs_maxRecords), 5);
      mPrefsEditor.commit();

      mPurchasePending = false;
    }
  }


  public static String TAG = UsersActivity.class.getSimpleName();

  public RelativeLayout mUserToolbar;
  public RelativeLayout mTestRecogLayout;
  public File mProfilesPath;
  public SharedPreferences mPrefs;
  public SharedPreferences.Editor mPrefsEditor;
  public String mPrefsName = "com.snoopdetector";
  public RelativeLayout mProfilesLayout;
  public RelativeLayout mTapToAddLayout;
  public RelativeLayout mProgressLayout;
  public RelativeLayout mFooterLayout;
  public DeleteProfileTask mDeleteTask;
  public String mSelectedProfile = "-1";
  public boolean mBusy = false;
  public boolean mPurchasePending = false;

  public final ActivityCheckout purchaseHelper;

  // If a new profile is added to the layout, add it's XML id here
  public int[] mProfileImageIds = { R.id.profile_image_1, R.id.profile_image_2, R.id.profile_image_3,
      R.id.profile_image_4, R.id.profile_image_5 };


  public UsersActivity()
  {
    Billing billing = ApplicationClass.instance.billing;
    purchaseHelper = Checkout.forActivity(this, billing);
  }


  @Override
  public void onBackPressed()
  {

    // Back is ignored while a profile delete is running.
    if (mBusy == true) {
      return;
    }


    // The first back press only closes an open toolbar; a second one leaves.
    if (mUserToolbar.getVisibility() == View.VISIBLE)
      mUserToolbar.setVisibility(View.INVISIBLE);
    else {
      super.onBackPressed();
    }
  }


  /*
   * onClickProfile:
   * 
   * Handle clicking on a profile
   */

  public void onClickProfile(View v)
  {

    // Show/hide the profile menu

    CircleImageView prof = findViewById(v.getId());
    // The Integer tag -1 set in refreshProfiles turns into the string "-1" here, which is what the
    // check below treats as an empty slot.
    mSelectedProfile = prof.getTag().toString();

    // If there is a valid profile, display the toolbar,
    // else offer the purchase or train the default profile


    if ( (prof.getTag() != null) && (mSelectedProfile.equals("-1") == false) ) {

      // Valid profile...

      if (mUserToolbar.getVisibility() == View.VISIBLE) {
        mUserToolbar.setVisibility(View.INVISIBLE);
      } else {

        ImageView deleteView = findViewById(R.id.iv_toolbar_delete);
        TextView deleteLabel = findViewById(R.id.tv_toolbar_delete);
        LinearLayout toolbarLayout = findViewById(R.id.ll_toolbar);
        LinearLayout toolbarTextLayout = findViewById(R.id.ll_toolbar_text);
        float weight = 2.0f;

        // Don't allow the first (default) profile to be deleted

        if (prof.getId() == R.id.profile_image_1) {
          weight = 1.0f;
          deleteView.setVisibility(View.GONE);
          deleteLabel.setVisibility(View.GONE);
        } else {
          deleteView.setVisibility(View.VISIBLE);
          deleteLabel.setVisibility(View.VISIBLE);
        }

        toolbarLayout.setWeightSum(weight);
        toolbarTextLayout.setWeightSum(weight);
        mUserToolbar.setVisibility(View.VISIBLE);
      }

      return;
    }


    // No valid profile here

    mUserToolbar.setVisibility(View.INVISIBLE);
    
    // If the app has not been purchased, offer the purchase
    
    boolean isPurchased = mPrefs.getBoolean(getResources().getString(R.string.prefs_isPurchased),
        false);

    // Unpurchased users get the purchase dialog instead of training.
    if (!isPurchased) {
      
      // Purchase dialog...

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      String dialogTitle = getResources().getString(R.string.dialog_title_purchase);
      builder.setTitle(dialogTitle);
      String dialogMessage = getResources().getString(R.string.dialog_msg_purchase_users);
      builder.setMessage(dialogMessage);
      builder.setPositiveButton(getResources().getString(R.string.purchase), new UsersUpgradeClickListener(this));
      builder.setNegativeButton(getResources().getString(R.string.cancel), new UsersCancelClickListener(this));
      AlertDialog dlg = builder.create();
      dlg.show();
      return;
    }
    
    // App is purchased...

    mSelectedProfile = "profile1";

    // Launch the train activity
    startOperation("train", "profile1");
  }


  public void deleteUser(View v)
  {

    // Delete the user (profile)

    mDeleteTask = new DeleteProfileTask();
    mDeleteTask.execute();
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Handle the train activity

    if (requestCode == 23) {

      if (resultCode == RESULT_CANCELED) {

        // Training was canceled, exit

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling training closes this screen as well, not just the training screen.
        finish();
        return;
        
      } else {

        // Training done ok
        
        refreshProfiles();
        super.onActivityResult(requestCode, resultCode, data);
        return;
      }
    }

    // Handle purchase activity

    purchaseHelper.onActivityResult(requestCode, resultCode, data);

    super.onActivityResult(requestCode, resultCode, data);
  }


  public void onClickTapToAdd(View v)
  {

    // Start a new profile/user

    long profileTs = System.currentTimeMillis();

    // Add this profile
    Bundle bundle = new Bundle();
    // The profile name is the current time in milliseconds, for example "1712345678901", so two
    // adds in the same millisecond would share a name.
    bundle.putString("profile", Long.toString(profileTs));
    bundle.putString("operation", "train");

    Intent intent = new Intent(this, TrainActivity.class);
    intent.putExtras(bundle);
    startActivityForResult(intent, 23);
  }


  public void onClickTestRecognition(View v)
  {

    mUserToolbar.setVisibility(View.INVISIBLE);

    // Launch the recognition test
    startOperation("recognize", mSelectedProfile);
  }


  public void onClickTrainUser(View v)
  {

    mUserToolbar.setVisibility(View.INVISIBLE);

    // Launch the train activity
    startOperation("train", mSelectedProfile);
  }


  /*
   * onCreate:
   * 
   */

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView (R.layout.activity_users);

    mPrefs = getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
    mPrefsEditor = mPrefs.edit();

    // Setup views
    
    mProfilesLayout = findViewById(R.id.rl_2);
    mTapToAddLayout = findViewById(R.id.rl_tap_add);
    mUserToolbar = findViewById(R.id.user_toolbar);
    mProgressLayout = findViewById(R.id.rl_progress);
    mTestRecogLayout = findViewById(R.id.rl_test_recog);
    mFooterLayout = findViewById(R.id.rl_footer);

    // NOTE: Since we're allowing one user (profile), set the profiles layout proportions to 1 column
    
    // Hide profiles 2 and 3
    
    CircleImageView hiddenProfile = findViewById(R.id.profile_image_2);
    hiddenProfile.setVisibility(View.GONE);
    
    hiddenProfile = findViewById(R.id.profile_image_3);
    hiddenProfile.setVisibility(View.GONE);
    
    LinearLayout llProfiles = findViewById(R.id.profiles_row_1);
    llProfiles.setWeightSum(1);
    
    // If the user purchased the app, hide the advertising view

    boolean isPurchased = mPrefs.getBoolean(getResources().getString(R.string.prefs_isPurchased), false);

    if (!isPurchased) {

      // Not purchased, load the banner ad view

      AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.VISIBLE);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);

      // Show the footer and setup the purchase button/listener

      mFooterLayout.setVisibility(View.VISIBLE);
      
      mPurchasePending = false;

      // Setup the purchase features

      purchaseHelper.start();

      // Setup for a one-time purchase...

      purchaseHelper.createPurchaseFlow(new PurchaseCallback());

      // Check to see if purchases are supported.
      // If they are not, flag the purchase as pending

      boolean isPurchaseSupported = mPrefs.getBoolean(
          getResources().getString(R.string.prefs_isOneTimePurchaseSupported), false);

      // A missing support flag counts as false, so purchases are marked pending by default.
      if (isPurchaseSupported == false)
        mPurchasePending = true;
      
    } else {

      // This is the purchased version so don't show the advertising
      
      mFooterLayout.setVisibility(View.GONE);
    }

    // Refresh the view
    
    mProfilesPath = AppHelpers.getProfilesDir(this);
    refreshProfiles();
  }


  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Stop billing updates

    purchaseHelper.stop();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // Take appropriate action for each action item click
    
    if (id == android.R.id.home) {

      // Go back when the main menu is home/back is pressed below
      
      if (mBusy == true)
        return true;
      
      NavUtils.navigateUpFromSameTask(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  @Override
  public boolean onSupportNavigateUp() {
    return true;
  }


 
  /*
   * refreshProfiles:
   * 
   * Load the profile images into the profile views
   */

  public final void refreshProfiles()
  {

    File[] filelist;

    // Loop through the available profile images to get the file name then assign it to
    // the appropriate circular image view

    for (int i = 0; i < mProfileImageIds.length; i++) {
      // Every view is first reset to the blank image with tag -1, so a deleted profile's image and
      // name do not stay on screen.
      CircleImageView profileView = findViewById(mProfileImageIds[i]);
      profileView.setImageDrawable(getResources().getDrawable(R.drawable.profile_blank));
      profileView.setTag(-1);
    }

    // Get the list of profile images

    int fileCount = 0;

    // If the folder is missing it is created, and with zero files the tap-to-add view is shown.
    if (mProfilesPath.exists() == false) {

      // That's strange, the profile dir is not there...
      Log.e(TAG, "profilesPath does not exist");
      mProfilesPath.mkdir();
    } else {

      // Got the profiles folder...

      filelist = mProfilesPath.listFiles();

      for (File temp : filelist) {
        if (temp.isFile()) {

          String longname = temp.getName();

          // fileCount indexes mProfileImageIds, so the profile files fill the views in the order
          // listFiles returns them.
          CircleImageView profileView = findViewById(mProfileImageIds[fileCount]);
          Uri photoPathUri = Uri.fromFile(temp);
          profileView.setImageURI(photoPathUri);
          profileView.setTag(longname);

          fileCount++;
        }
      }
    }

    // With no profile files only tap-to-add is visible; otherwise the profiles and test views
    // replace it.
    if (fileCount < 1) {
      mProfilesLayout.setVisibility(View.INVISIBLE);
      mTestRecogLayout.setVisibility(View.INVISIBLE);
      mUserToolbar.setVisibility(View.INVISIBLE);
      mTapToAddLayout.setVisibility(View.VISIBLE);
    } else {
      mTapToAddLayout.setVisibility(View.GONE);
      mUserToolbar.setVisibility(View.INVISIBLE);
      mProfilesLayout.setVisibility(View.VISIBLE);
      mTestRecogLayout.setVisibility(View.VISIBLE);
    }
  }


  /*
   * startOperation:
   * 
   * Start the train/recognize user activity
   */

  public final void startOperation(String mode, String profile)
  {

    Bundle bundle = new Bundle();
    bundle.putString("profile", profile);
    bundle.putString("operation", mode);

    Intent intent;

    // If this is a recognize operation, launch that activity,
    // else assume it is a train operation

    if (mode.equals("recognize") == true) {
      
      // Launch the recognition test activity
      
      intent = new Intent(this, RecognizeActivity.class);
      startActivity(intent);
      
    } else {

      // Launch the train activity
      
      intent = new Intent(this, TrainActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 23);
    }
  }
}
