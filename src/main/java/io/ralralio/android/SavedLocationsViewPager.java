package io.ralralio.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * This adapter supplies the list and map tabs of the saved-locations screen.
 */
public class SavedLocationsViewPager extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


    //Build a Constructor and assign the passed Values to appropriate values in the class
    public SavedLocationsViewPager(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;


    }

    @Override
    public Fragment getItem(int position) {

        //This method return the fragment for the every position in the View Pager
        switch(position){
            case 0: //if first tab
                SavedLocationsListFragment tab1 = new SavedLocationsListFragment();
                return tab1;
            case 1: //if second tab
                SavedLocationsMapFragment tab2 = new SavedLocationsMapFragment();
                return tab2;
            // Positions other than 0 and 1 return null, so the tab count must not be more than 2.
            default:
                return null;
        }


    }

    // This method return the titles for the first and second tab.
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }


    @Override
    public int getCount() { //This method return the number of tabs for the tabs Strip
        return NumbOfTabs;
    }
}
