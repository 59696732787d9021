package com.garravik.grovo;

import android.os.Bundle;

import compat.CompatActionBar;
import compat.CompatActivity;
import res.layout;
import res.mipmap;
import res.string;

public class GroVoAbout extends CompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.about);

    CompatActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitleResource(string.app_name);
      // The title is loaded from the resource first so that the two-space prefix, which pads it
      // away from the icon, is added to the app name.
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }
  }
}
