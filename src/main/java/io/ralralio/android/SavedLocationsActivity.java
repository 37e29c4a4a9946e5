/*
 * Shows the saved locations in a two-tab pager (List and Map) built by SavedLocationsViewPager.
 * The action bar shows the settings_header layout in place of its title, and its Up button returns
 * to the parent activity.
 */
package io.ralralio.android;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Saved locations screen: a list tab and a map tab under a custom action bar header with an Up
 * button.
 */
public class SavedLocationsActivity extends AppCompatActivity {

    CharSequence Titles[] = {"List", "Map"};
    /**
     * Passed to the adapter together with Titles; both describe the same two tabs.
     */
    int Numboftabs = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // Replaces every display flag with DISPLAY_SHOW_CUSTOM. This must come before the Up calls
        // below, or it would clear the home-as-up flag they set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.settings_header, null);
        actionBar.setCustomView(v);

        setContentView(R.layout.activity_saved_locations);

        ViewPager pager = (ViewPager) findViewById(R.id.savedLocationsPager);
        pager.setAdapter(new SavedLocationsViewPager(getSupportFragmentManager(), Titles, Numboftabs));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to this activity's parent activity and finishes this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
