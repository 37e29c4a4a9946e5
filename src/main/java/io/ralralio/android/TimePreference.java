package io.ralralio.android;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Picks the daily report time in a dialog and stores it as "H:M", e.g. "7:5" for 7:05.
 */
public class TimePreference extends DialogPreference {
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The default "8:0" parses to the same 8:00 as the alarm's default "8:00".
        String[] time = getPersistedString("8:0").split(":");
        picker.setCurrentHour(Integer.valueOf(time[0]));
        picker.setCurrentMinute(Integer.valueOf(time[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Minutes are not padded, so 7:05 becomes "7:5"; setupAlarm and onBindDialogView both
            // parse that back.
            String time = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
            // The value is stored here: the screen's change listener only restarts the screen and
            // returns false.
            persistString(time);
            // This runs after persistString because setupAlarm reads the new time from
            // preferences.
            NotificationEventReceiver.setupAlarm(getContext());
            callChangeListener(time);
        }
    }
}
