/*
 * Puts SettingsFragment in the content view only when savedInstanceState is null; on recreation
 * the fragment manager restores the existing fragment, and a second replace is not needed.
 */
package study.bible.forwomen;

import android.os.Bundle;

/**
 * Hosts the settings.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
