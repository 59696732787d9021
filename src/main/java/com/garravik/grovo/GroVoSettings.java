/*
 * Lets the user pick ten stored settings from drop-down spinners and writes each choice back to
 * WordStore as soon as it is made. onCreate loads the current values and fills spinners 0 to 3
 * with percentages 0 to 100 in steps of ten, and spinners 4 to 9 with counts 0 to 5. Each spinner
 * is preselected from its stored value. Every spinner reports to this activity's onItemSelected,
 * which parses the chosen label and saves it under the key that matches the spinner's id.
 */
package com.garravik.grovo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.id;
import com.garravik.grovo.R.layout;
import com.garravik.grovo.R.mipmap;
import com.garravik.grovo.R.string;

public class GroVoSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
  /**
   * Assigned in onCreate before any spinner is set up, since the selection callback saves through
   * it.
   */
  WordStore settings;


  /**
   * The list holds strings, so defSelection is an index into it, not the setting value itself.
   */
  private void setupSpinner(int id, List list, int defSelection) {
    Spinner spinner = (Spinner) findViewById(id);
    spinner.setOnItemSelectedListener(this);

    ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
    spinner.setSelection(defSelection);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.settings);

    ActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(string.app_name);
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }

    settings = WordStore.getInstance();
    int[] settingValues = settings.loadSettings();

    List<String> percentList = new ArrayList<>();

    for (int i = 0; i <= 100; i+=10) percentList.add(Integer.toString(i));

    // Percent settings map to list indexes by dividing by ten, so a stored 70 selects index 7
    // ("70"). A stored 75 also truncates to index 7.
    setupSpinner(id.spinnerSetting0, percentList, settingValues[0]/10);
    setupSpinner(id.spinnerSetting1, percentList, settingValues[1]/10);
    setupSpinner(id.spinnerSetting2, percentList, settingValues[2]/10);
    setupSpinner(id.spinnerSetting3, percentList, settingValues[3]/10);

    List<String> countList = new ArrayList<>();

    for (int i = 0; i <= 5; i++) countList.add(Integer.toString(i));

    // For the count settings the index equals the value, because the list starts at 0 and rises in
    // steps of one.
    setupSpinner(id.spinnerSetting4, countList, settingValues[4]);
    setupSpinner(id.spinnerSetting5, countList, settingValues[5]);
    setupSpinner(id.spinnerSetting6, countList, settingValues[6]);
    setupSpinner(id.spinnerSetting7, countList, settingValues[7]);
    setupSpinner(id.spinnerSetting8, countList, settingValues[8]);
    setupSpinner(id.spinnerSetting9, countList, settingValues[9]);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
    // An item was selected. You can retrieve the selected item using
    // parent.getItemAtPosition(pos)

    int value = Integer.parseInt(parent.getItemAtPosition(pos).toString());

    int spinnerId = parent.getId();
    if (spinnerId== id.spinnerSetting0) {
      settings.saveSetting(WordStore.SETTING_0, value);
    }
    else if (spinnerId==id.spinnerSetting1) {
      settings.saveSetting(WordStore.SETTING_1, value);
    }
    else if (spinnerId==id.spinnerSetting2) {
      settings.saveSetting(WordStore.SETTING_2, value);
    }
    else if (spinnerId==id.spinnerSetting3) {
      settings.saveSetting(WordStore.SETTING_3, value);
    }
    else if (spinnerId==id.spinnerSetting4) {
      settings.saveSetting(WordStore.SETTING_4, value);
    }
    else if (spinnerId==id.spinnerSetting5) {
      settings.saveSetting(WordStore.SETTING_5, value);
    }
    else if (spinnerId==id.spinnerSetting6) {
      settings.saveSetting(WordStore.SETTING_6, value);
    }
    else if (spinnerId==id.spinnerSetting7) {
      settings.saveSetting(WordStore.SETTING_7, value);
    }
    else if (spinnerId==id.spinnerSetting8) {
      settings.saveSetting(WordStore.SETTING_8, value);
    }
    else if (spinnerId==id.spinnerSetting9) {
      settings.saveSetting(WordStore.SETTING_9, value);
    }
  }

  /**
   * Nothing is saved when the selection is cleared.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Another interface callback
  }
}
