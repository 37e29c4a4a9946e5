// Stand-in for Google Play services Places AutocompleteFilter: no restriction is applied.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
