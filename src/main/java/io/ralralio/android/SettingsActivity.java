/*
 * Hosts a PreferenceFragment built from the preferences XML beneath a custom action-bar header.
 * The beta-channel preference opens a dialog whose positive button sends the user to the Google
 * Play testing page. Two developer options are removed from the extras category and added back
 * only when the MD5 of the device's ANDROID_ID matches one of three listed hex strings or the
 * hardware name is one of the two emulator names. Pressing Home starts FragmentPager, finishes
 * this activity and ends the process.
 */
package io.ralralio.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//settings activity - the modal with the Settings page is created by this class
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions replaces every display flag, so home-as-up must be enabled after it,
        // as the next lines do.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        actionBar.setCustomView(inflater.inflate(R.layout.settings_header, null));
        // The platform fragment manager is used because PreferenceFragment is a platform fragment,
        // not a support one; it replaces the whole content area.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The key must exist in the preferences XML, otherwise findPreference returns null and
            // the next call throws.
            Preference betaChan = findPreference("use_beta_channel");
            betaChan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                    ad.setTitle("BETA Release Channel");
                    ad.setMessage("We have a BETA release channel that allows you to try out our latest features and experiments before they are released officially to the Play Store (everybody else).  You may run into crashes/bugs, but that's the point.  You will automagically always have the latest version.  Any feedback is welcome!  You can always opt out of this.  Want to give the bleeding edge a try?");
                    ad.setPositiveButton("Let's do this!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            // Opens the beta testing opt-in page on Google Play
                            Intent becomeBeta = new Intent(Intent.ACTION_VIEW);
                            becomeBeta.setData(Uri.parse("https://play.google.com/apps/testing/io.ralralio.android"));
                            SettingsFragment.this.startActivity(becomeBeta);

                            dialog.cancel();
                        }
                    });
                    ad.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    ad.setIcon(android.R.drawable.ic_menu_myplaces);
                    AlertDialog alertDialog = ad.create();
                    alertDialog.show();

                    // Returning false leaves the preference's own click handling to run after the
                    // dialog is shown.
                    return false;
                }
            });

            /* Developer-only options: shown only on devices whose hashed
             * android id is listed below, or on emulators
             */
            ListPreference fakeDataList = (ListPreference)findPreference("fakeDataType");
            SwitchPreference liveDataSwitch = (SwitchPreference)findPreference("liveData");
            PreferenceCategory extraPrefs = (PreferenceCategory)findPreference("category_extras");
            // Both options are removed first and added back only on a match, so every other device
            // never sees them.
            extraPrefs.removePreference(liveDataSwitch);
            extraPrefs.removePreference(fakeDataList);
            // The raw id is hashed before comparing, so only hex digests appear in the code;
            // uppercasing matches the listed strings.
            String android_id = md5(
                    Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)
                ).toUpperCase();
            if (android_id.equalsIgnoreCase("14E31ADE60F1C391410B2D46227CFBF1")
                || android_id.equalsIgnoreCase("2621863A0D561C3C0809713538133B53")
                || android_id.equalsIgnoreCase("B458B0050ACC78E802C29E3F28E77FD2")

                || "ranchu".equals(Build.HARDWARE)
                || "goldfish".equals(Build.HARDWARE)
                ) {
                extraPrefs.addPreference(liveDataSwitch);
                extraPrefs.addPreference(fakeDataList);
            }
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
     * 32 lowercase hex characters.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255: byte -1 becomes 255 and
                // "ff", byte 10 becomes "a", padded below to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Should not happen
        }
        // Reached only when the MD5 algorithm is not available.
        return "";
    }

    private void displayValues() {
        // Reads two preferences from the default store, falling back to "us" and true when they
        // are not set, and shows them in a long toast.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String s1 = prefs.getString("display_degrees", "us");
        Boolean s2 = prefs.getBoolean("display_location_dialog", true);
        String display = "Display Degrees: " + s1 + " / DisplayLocDog: " + s2;
        Toast.makeText(getApplicationContext(), display, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The Home button restarts FragmentPager with CLEAR_TOP and NEW_TASK, finishes this
            // activity and then calls System.exit(0), which ends the app process.
            case android.R.id.home:
                Intent mainIntent = new Intent(getApplication(), FragmentPager.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
                System.exit(0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
