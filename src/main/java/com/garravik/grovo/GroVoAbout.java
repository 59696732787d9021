/*
 * Shows the about screen from the about layout and, when an action bar exists, turns on its up
 * button, sets the launcher icon, and sets a title made of two spaces and the app name.
 */
package com.garravik.grovo;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.layout;
import com.garravik.grovo.R.mipmap;
import com.garravik.grovo.R.string;

public class GroVoAbout extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.about);

    ActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(string.app_name);
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }
  }
}
