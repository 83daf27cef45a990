/*
 * Shows the settings screen from R.xml.preferences without a title bar; Clock reloads the saved
 * values when this screen returns.
 */
package com.jalnezo.analogy;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

public class EditPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
           requestWindowFeature(Window.FEATURE_NO_TITLE);

           super.onCreate(savedInstanceState);
           addPreferencesFromResource(R.xml.preferences);
    }

}
