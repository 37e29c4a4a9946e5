/*
 * Shows the help text screen, with a custom action-bar header and an Up button that leads back to
 * the parent activity.
 */
package io.ralralio.android;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

public class HelpActivity extends AppCompatActivity {
    FragmentPager fragmentPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the static FragmentPager.ctxt, which holds whatever pager was stored last, or null
        // if none was.
        fragmentPager = FragmentPager.ctxt;

        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions replaces all display flags, which hides the title, so the next lines
        // must come after it to turn the Up affordance back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root, the header's own layout parameters are dropped, and the action bar
        // applies its own.
        View v = inflator.inflate(R.layout.settings_header, null);
        actionBar.setCustomView(v);

        setContentView(R.layout.help_text);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Up button. Use NavUtils to
                // navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Any item other than Up goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
