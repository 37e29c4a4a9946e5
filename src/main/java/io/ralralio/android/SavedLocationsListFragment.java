/*
 * Builds the saved-locations tab as a vertical column of cards created in code, one for each row
 * the helper database returns, and shows an inflated help text instead when there are none. Each
 * saved card opens FragmentPager with that row's coordinates and name as string extras and then
 * finishes the hosting activity. Its delete icon removes the row and restarts
 * SavedLocationsActivity so the whole list is rebuilt from the database. After the saved cards a
 * "Surprise Me!" card is appended whose coordinates are drawn at random once per view creation.
 */
package io.ralralio.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

// the fragment containing the list for saved locations
public class SavedLocationsListFragment extends Fragment {
    // reference to the main pager activity
    FragmentPager fragmentPager;


    @Override
    //inflates the layout and performs the list logic
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Read from a static field of FragmentPager rather than from getActivity(), so it holds
        // whatever FragmentPager last stored there.
        fragmentPager = FragmentPager.ctxt;
        View rootView = inflater.inflate(R.layout.fragment_savedlocationslist, container, false); // inflates the layout
        final LinearLayout listContainer = (LinearLayout)rootView.findViewById(R.id.savedLocationsMainContainer); // gets main container
        final SavedLocationsHelper savedLocationsHelper = new SavedLocationsHelper(this.getContext()); //creates instance of helper db class
        // Loaded once per view creation; the delete listeners below keep indexes into this same
        // list, so it must not be reordered or shrunk while the view lives.
        final List<SavedLocation> savedLocationlist = savedLocationsHelper.getAllSavedLocations(); //loads all the saved locations

        // With no saved locations only the help text is shown, so the Surprise Me card below is
        // also absent.
        if (savedLocationlist.size() == 0){ //triggers the instructions if there on no saved locations
            listContainer.addView(LayoutInflater.from(getContext()).inflate(R.layout.savedlocations_helptext, null));
        }
        else {
            // Each pass builds one self-contained card; the listeners capture final copies of this
            // pass's values, so each card acts on its own row.
            for (int i = 0; i < savedLocationlist.size(); i++) { //creates the cards for the saved locations
                // CardView layout, holds the rest of the items
                CardView cardView = new CardView(this.getContext());
                FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                cardViewParams.gravity = Gravity.CENTER;
                cardView.setCardBackgroundColor(Color.parseColor("#B3333333"));
                cardView.setCardElevation(10);
                cardView.setPadding(5, 5, 5, 5);
                cardView.setUseCompatPadding(true);
                cardView.setRadius(7f);
                cardView.setLayoutParams(cardViewParams);
                // small line that separates the cards
                View divider = new View(this.getContext());
                // CardView is a FrameLayout, so the divider, icon, text and delete layouts added
                // to it are stacked in the same frame rather than laid out side by side.
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
                divider.setBackgroundColor(Color.parseColor("#AAAAAA"));
                divider.setPadding(20, 60, 20, 10);
                cardView.addView(divider);
                // the icon on the left of the card
                LinearLayout iconLayout = new LinearLayout(getContext());
                iconLayout.setGravity(Gravity.CENTER_VERTICAL);
                iconLayout.setPadding(10, 15, 20, 15);
                ImageView icon = new ImageView(this.getContext());
                icon.setImageResource(android.R.drawable.ic_menu_myplaces);
                iconLayout.addView(icon);
                // vertical layout that holds the text
                LinearLayout textLayout = new LinearLayout(getContext());
                textLayout.setOrientation(LinearLayout.VERTICAL);
                textLayout.setGravity(Gravity.CENTER);
                // title text
                final TextView titleText = new TextView(getContext());
                // Copied into final locals because the anonymous click listener below can only
                // capture final variables.
                final String locName = savedLocationlist.get(i).getName();
                final String locLat = savedLocationlist.get(i).getLatitude();
                final String locLng = savedLocationlist.get(i).getLongitude();
                String originalName = savedLocationlist.get(i).getOrigName();
                titleText.setText(locName);
                // Single-line with an end ellipsis keeps a long name from wrapping down into the
                // subtitle.
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setSingleLine(true);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                // The 130-pixel side padding keeps the centred title clear of the icon on the left
                // and the delete icon on the right, since all of them overlap in the card's frame.
                titleText.setPadding(130, 20, 130, 0);
                titleText.setTextColor(Color.parseColor("#FFBF00"));
                titleText.setTextSize(16);
                textLayout.addView(titleText);
                // subtitle text
                TextView titleSubText = new TextView(getContext());
                // The subtitle shows the row's original name under the display name.
                titleSubText.setText(originalName);
                titleSubText.setGravity(Gravity.CENTER_HORIZONTAL);
                titleSubText.setPadding(40, 5, 40, 10);
                titleSubText.setTextColor(Color.parseColor("#666666"));
                titleSubText.setTextSize(14);
                textLayout.addView(titleSubText);
                // layout for the delete button
                LinearLayout deleteLayout = new LinearLayout(getContext());
                // Right gravity places the delete icon at the card's right edge inside the shared
                // frame.
                deleteLayout.setGravity(Gravity.RIGHT);
                deleteLayout.setPadding(10, 15, 20, 15);
                deleteLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                // A final boxed copy of the loop counter, because i itself changes each pass and
                // cannot be captured by the listener.
                final Integer listItem = i;
                // delete button
                ImageView deleteIcon = new ImageView(this.getContext());
                deleteIcon.setImageResource(android.R.drawable.ic_menu_delete);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Deletes the row at this card's index in the list loaded when the view
                        // was created.
                        savedLocationsHelper.deleteSavedLocation(savedLocationlist.get(listItem));
                        // Rather than removing the card in place, the hosting activity is finished
                        // and SavedLocationsActivity started again, so the rebuilt list matches
                        // the database.
                        Intent refreshActivity = new Intent(getContext(), SavedLocationsActivity.class);
                        getActivity().finish();
                        startActivity(refreshActivity);

                    }

                });
                deleteLayout.addView(deleteIcon);
                // adds the views to the card
                cardView.addView(iconLayout);
                cardView.addView(textLayout);
                cardView.addView(deleteLayout);
                // executes the click action for the card
                cardView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Coordinates are passed as the strings stored for the row, and
                        // isSavedLocationValue true tells FragmentPager the point came from a
                        // saved location.
                        Intent intent = new Intent(getContext(), FragmentPager.class);//creating new intent
                        intent.putExtra("places_lat", locLat);
                        intent.putExtra("places_lng", locLng);
                        intent.putExtra("name", locName);
                        intent.putExtra("isSavedLocationValue", true);
                        // CLEAR_TOP removes activities above an existing FragmentPager in the task
                        // instead of stacking another one on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // Finishing this activity keeps the saved-locations screen out of the back
                        // stack after a card is chosen.
                        getActivity().finish();//finishing activity
                    }
                });

                listContainer.addView(cardView); // adds the card to the layout


            }

            //re-creates the above card to make the "surprise me" card
            CardView cardView = new CardView(this.getContext());
            FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            cardViewParams.gravity = Gravity.CENTER;
            cardView.setCardBackgroundColor(Color.parseColor("#B3333333"));
            cardView.setCardElevation(10);
            cardView.setPadding(5, 5, 5, 5);
            cardView.setUseCompatPadding(true);
            cardView.setRadius(7f);
            cardView.setLayoutParams(cardViewParams);

            View divider = new View(this.getContext());
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
            divider.setBackgroundColor(Color.parseColor("#AAAAAA"));
            divider.setPadding(20, 60, 20, 10);
            cardView.addView(divider);

            LinearLayout iconLayout = new LinearLayout(getContext());
            iconLayout.setGravity(Gravity.CENTER_VERTICAL);
            iconLayout.setPadding(10, 15, 20, 15);
            ImageView icon = new ImageView(this.getContext());
            // A map icon instead of the place icon sets this card apart from the saved ones.
            icon.setImageResource(android.R.drawable.ic_dialog_map);
            iconLayout.addView(icon);

            Random rand = new Random();
            // nextFloat returns a value in [0, 1), so the latitude falls in [32.824, 44.699); for
            // example 0.5 gives 32.824 + 5.9375 = 38.7615.
            final double randomLat = 32.824 + 11.875 * rand.nextFloat();
            // Logged at debug level so the drawn coordinates can be seen in logcat.
            Log.d("RandomLat: ", String.valueOf(randomLat));
            // Longitude falls in [-124.34, -83.35); 0.5 gives -124.34 + 20.495 = -103.845. Both
            // values are drawn once per onCreateView, so the card keeps the same point until the
            // view is recreated.
            final double randomLng = -124.34 + 40.99 * rand.nextFloat();
            Log.d("RandomLng: ", String.valueOf(randomLng));

            LinearLayout textLayout = new LinearLayout(getContext());
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);

            TextView titleText = new TextView(getContext());
            titleText.setText("Surprise Me!");
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setSingleLine(true);
            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            titleText.setPadding(130, 20, 130, 0);
            titleText.setTextColor(Color.parseColor("#FFBF00"));
            titleText.setTextSize(16);
            textLayout.addView(titleText);

            TextView titleSubText = new TextView(getContext());
            titleSubText.setText("Random Location");
            titleSubText.setGravity(Gravity.CENTER_HORIZONTAL);
            titleSubText.setPadding(40, 5, 40, 10);
            titleSubText.setTextColor(Color.parseColor("#666666"));
            titleSubText.setTextSize(14);
            textLayout.addView(titleSubText);

            LinearLayout deleteLayout = new LinearLayout(getContext());
            deleteLayout.setGravity(Gravity.RIGHT);
            deleteLayout.setPadding(10, 15, 20, 15);
            deleteLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            ImageView deleteIcon = new ImageView(this.getContext());
            deleteIcon.setImageResource(android.R.drawable.ic_menu_delete);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {}
            });
            deleteLayout.addView(deleteIcon);

            cardView.addView(iconLayout);
            cardView.addView(textLayout);

            cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FragmentPager.class);//creating new intent
                    // Converted to strings so FragmentPager receives the same extra types as for a
                    // saved card.
                    intent.putExtra("places_lat", Double.toString(randomLat));
                    intent.putExtra("places_lng", Double.toString(randomLng));
                    intent.putExtra("name", "Surprise Me!");
                    // isSavedLocationValue false plus randomCard true let FragmentPager tell this
                    // random point apart from a saved location.
                    intent.putExtra("isSavedLocationValue", false);
                    intent.putExtra("randomCard", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    getActivity().finish();

                }
            });

            listContainer.addView(cardView);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();  // Always call the superclass
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();  // Always call the superclass
    }

}
