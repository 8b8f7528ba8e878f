/*
 * Runs the base activity's setup, then starts GridActivity.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity.FlurryActivity;

/**
 * The grid's launcher: opens the diary grid and closes.
 */
public class SplashActivity extends FlurryActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    startActivity(new Intent(this, GridActivity.class));
    // Finishing at once keeps this screen off the back stack, so Back from the grid skips it.
    finish();
  }
}
