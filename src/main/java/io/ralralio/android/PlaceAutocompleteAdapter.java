/*
 * Supplies Google Places autocomplete predictions to a list-backed text view. The Filter runs each
 * query on its worker thread and blocks for the Places result. It then swaps the returned list
 * into mResultList on the UI thread, where getCount, getItem and getView read it. Rows show
 * primary and secondary text with the matched parts in bold. The bounds and the place filter given
 * at construction, or later through setBounds, shape every following query.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter
  extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * One shared span instance; the prediction text methods apply it to the matched ranges.
     */
    private static final CharacterStyle STYLE_BOLD= new StyleSpan(Typeface.BOLD);

    private ArrayList<AutocompletePrediction> mResultList;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // This built-in two-line layout provides the text1 and text2 views that getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setBounds(LatLngBounds bounds) {
        // Affects only the queries started after this call; results already shown stay.
        mBounds = bounds;
    }

    /**
     * mResultList is null until a query finds places, and after one finds none; the list is
     * empty then.
     */
    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // Valid only for positions from 0 to getCount() - 1, because the list is null when
        // getCount returns 0.
        return mResultList.get(position);
    }

    /**
     * Returns the view for a specific item in the list, with the matched parts
     * of the primary and secondary text in bold.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView creates or recycles the row and writes the item's toString into text1,
        // which the styled text below overwrites.
        View row = super.getView(position, convertView, parent);
        final AutocompletePrediction item = getItem(position);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(STYLE_BOLD));
        textView2.setText(item.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Count stays 0 when the constraint is null or the query fails, and publishResults
                // then clears the list.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    // Runs on a worker thread, so the adapter's list is only swapped in publishResults.
                    ArrayList<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }
            
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or failed result sets the list to null and invalidates the data, so the
                // dropdown shows nothing rather than stale predictions.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                }
                else {
                    mResultList = null;
                    notifyDataSetInvalidated();
                }
            }
            
            @Override
            public CharSequence convertResultToString(Object resultValue){
                // The full text of the chosen prediction goes into the text field; a null style
                // adds no spans.
                if (resultValue instanceof AutocompletePrediction) {
                    AutocompletePrediction prediction = (AutocompletePrediction) resultValue;
                    return prediction.getFullText(null);
                }
                else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }
    
    /** 
     * Submits an autocomplete request and blocks for up to 60 seconds for the result.
     * 
     * @param constraint autocomplete query string
     * @return results from the autocomplete request, or null on failure
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // Without a connected client, no query is sent and null is returned, which the filter
        // reports as no results.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);
            
            PendingResult<AutocompletePredictionBuffer> results =
                  Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                          mBounds, mPlaceFilter);
            
    
            // Blocks the filtering thread for at most 60 seconds.
            AutocompletePredictionBuffer autocompletePredictions = results
            		.await(60, TimeUnit.SECONDS);
            
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released before returning null.
                autocompletePredictions.release();
                return null;
            }
            
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount() 
                    + " predictions.");

            // Copies the predictions into a frozen ArrayList and closes the buffer, so the items
            // stay usable after the buffer is gone.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }
}
