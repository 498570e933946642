/*
 * Shows a 3x3 pattern lock grid in one of two modes chosen by a boolean intent extra: learning,
 * where the user creates a pattern, or drawing, where the user enters it. onCreate reads that
 * extra, opens the shared preferences with an editor, sets the top message, and then passes this
 * activity to PatternLockListener and PatternDrawListener as the grid's callbacks. Its state sits
 * in public fields.
 */
package com.valvitro.snoopdetector.LockScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.pattern.PatternDrawListener;
import app.pattern.PatternLockListener;

import com.valvitro.snoopdetector.R;
import com.reginald.patternlockview.PatternLockView;

public class PatternViewActivity extends AppCompatActivity {

  /*
   * PatternViewActivity: modifies and manages the pattern view
   * 
   */

  public String                  patternText;
  public boolean                 isLearning = false;
  public PatternLockView         patternLockView;
  public TextView                messageView;
  public SharedPreferences       prefs;
  public SharedPreferences.Editor   prefsEditor;
  /**
   * This is the same preferences file name UsersActivity uses, so both screens read and write the
   * same stored values.
   */
  public String                  prefsName = "com.snoopdetector";
  public int                     failCount = 0;
  
  @Override
  public void onBackPressed()
  {
    // Back is swallowed in drawing mode, so the pattern can't be skipped this way; in learning
    // mode RESULT_OK is set before the normal back handling finishes the activity.
    if (isLearning) {
      setResult(RESULT_OK);
      super.onBackPressed();
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);

    // Get the caller info

    Bundle bundle = getIntent().getExtras();
    // Learning mode needs the extra to be present and true; a missing key reads as false.
    if (bundle.getBoolean(getResources().getString(R.string.bundle_pattern_learning)) == true)
      isLearning = true;
    
    // Set the layout
    
    setContentView(R.layout.activity_pattern_view);

    // Load the preferences

    prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    // Set the message (top)

    messageView = findViewById(R.id.tv_pattern_msg);

    // If the user is not creating a pattern, set the "draw_pattern" title
    // and configure the action bar
    
    if (isLearning == false) {
      messageView.setText(getResources().getString(R.string.pattern_draw));
      // In drawing mode the action bar's up arrow is hidden, if there is an action bar.
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      }
    } else {
      messageView.setText(getResources().getString(R.string.pattern_create));
    }

    // Setup the view

    patternLockView = findViewById(R.id.patternLockView);
    // A size of 3 gives the grid three rows of three nodes.
    patternLockView.setSize(3);
    patternLockView.setCallBack(new PatternLockListener(this));
    patternLockView.setOnNodeTouchListener(new PatternDrawListener(this));
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  @Override
  public void onPause()
  {
    super.onPause();
    isFinishing();
  }
}
