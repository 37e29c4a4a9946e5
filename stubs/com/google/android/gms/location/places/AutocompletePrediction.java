// Stand-in for Google Play services Places AutocompletePrediction: one geocoded match for a query, with the query's match styled.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String query;
    private final String primary;
    private final String secondary;

    AutocompletePrediction(String query, String primary, String secondary) {
        this.query = query;
        this.primary = primary;
        this.secondary = secondary;
    }

    /** The full text, which getPlaceById geocodes back to the place. */
    public String getPlaceId() {
        return fullText();
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(fullText(), matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primary, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondary, matchStyle);
    }

    private String fullText() {
        return secondary.length() == 0 ? primary : primary + ", " + secondary;
    }

    /**
     * Plain text for a null style; otherwise the style spans the query where the text contains it
     * (ignoring case), or else each query word the text contains (further words get a wrapped copy).
     */
    private CharSequence styled(String text, CharacterStyle style) {
        if (style == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerQuery = query.trim().toLowerCase(Locale.ROOT);
        if (lowerQuery.length() == 0) {
            return spannable;
        }
        int at = lowerText.indexOf(lowerQuery);
        if (at >= 0) {
            spannable.setSpan(style, at, at + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        boolean first = true;
        for (String word : lowerQuery.split("[\\s,]+")) {
            int wordAt = word.length() == 0 ? -1 : lowerText.indexOf(word);
            if (wordAt >= 0) {
                spannable.setSpan(first ? style : CharacterStyle.wrap(style), wordAt, wordAt + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                first = false;
            }
        }
        return spannable;
    }
}
