package io.ralralio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLBStadiumsActivity extends AppCompatActivity {

    FragmentPager fragmentPager;
    ArrayList<String> stadiumNames = new ArrayList<>();
    /**
     * Kept as a field so the click handler can read the coordinates for the same index as the list
     * row; this relies on the list order matching the array order.
     */
    JSONArray mlb_array = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentPager = FragmentPager.ctxt;

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //This will show the back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        //ADD THE SETTINGS CAP BANNER TO THE TOP OF ACTIONBAR like we have Locations at top
        View v = inflator.inflate(R.layout.settings_header, null);
        actionbar.setCustomView(v);

        setContentView(R.layout.stadiums_default_listview);

        ListView stadiumListView = (ListView) findViewById(R.id.sports_list);
        try {
            // If the raw resource cannot be read, loadJSONFromAsset returns null and this
            // constructor throws a NullPointerException, which is not a JSONException.
            JSONObject stadiumsJSON = new JSONObject(loadJSONFromAsset());

            //If reach "baseball"
            mlb_array = stadiumsJSON.getJSONArray("baseball");

            //element is 'team'
            for (int i = 0; i < mlb_array.length(); i++) {
                JSONObject obj = mlb_array.getJSONObject(i);
                String menuDisplayTeamName = obj.getString("menu_display");
                stadiumNames.add(menuDisplayTeamName);
            }

            //adapter defines the view that is for that text
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.stadiums_default_list, stadiumNames);
            stadiumListView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        stadiumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //When click on a stadium, pass the lat, long and name on to the weather pager
                //position is the index of the list item that was selected
                try {
                    //Adding activity context of current screen, and which specific activity to call
                    Intent weatherPageIntent = new Intent(MLBStadiumsActivity.this.getApplication(), FragmentPager.class);
                    //Add items to bundle that we will unpack in pager

                    weatherPageIntent.putExtra("places_lat", mlb_array.getJSONObject(position).getString("link_lat"));
                    weatherPageIntent.putExtra("places_lng", mlb_array.getJSONObject(position).getString("link_long"));
                    weatherPageIntent.putExtra("name", mlb_array.getJSONObject(position).getString("menu_display"));
                    //SINCE IS MLB STADIUM - able text is already top of the weather screen - don't want a warning of placeholder not available showing.
                    weatherPageIntent.putExtra("isSavedLocationValue", false);
                    //Start the pager in a new task, clearing the existing one
                    weatherPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(weatherPageIntent);

                    //KILL the stadium activity
                    finish();
                    System.exit(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.stadiumlist);
            // available() is used as the full length of the resource, and a single read() fills
            // the buffer; both rely on the raw resource being fully readable in one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    //Methods for when press back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This ID represents the Home or Up button. In the case of this
        // activity, the Up button is shown. Use NavUtils to allow users
        // to navigate up one level in the application structure.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
