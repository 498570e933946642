/*
 * Click listener with an empty onClick, so any view given it ignores taps.
 */
package com.valvitro.snoopdetector;

import android.view.View;

public class ProfileClickListener
  implements View.OnClickListener {

  @Override
  public void onClick(View v)
  {
  }
}
