// Replaces net.alhazmy13.hijridatepicker.date.hijri.HijriDatePickerDialog (HijriDatePicker library, not served):
// a plain dialog with day, month and year pickers over the Umm al-Qura calendar (UmmalquraCalendar).
package net.alhazmy13.hijridatepicker.date.hijri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;
import java.util.Locale;

public class HijriDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as Calendar.MONTH. */
        void onDateSet(HijriDatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public enum Version { VERSION_1, VERSION_2 }

    /** The years UmmalquraCalendar's table covers. */
    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1600;

    private OnDateSetListener callBack;
    private int year;
    private int month;
    private int day;
    private boolean themeDark;
    private boolean dismissOnPause;
    private Integer accentColor;
    private Version version = Version.VERSION_2;
    private Locale locale = Locale.getDefault();
    private String title;

    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public static HijriDatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        HijriDatePickerDialog dialog = new HijriDatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) { this.themeDark = themeDark; }

    /** The plain pickers give no haptic feedback, so there is nothing to switch. */
    public void vibrate(boolean vibrate) { }

    public void dismissOnPause(boolean dismissOnPause) { this.dismissOnPause = dismissOnPause; }

    /** Day, month and year are shown side by side, so no picker comes first. */
    public void showYearPickerFirst(boolean yearPickerFirst) { }

    public Version getVersion() { return version; }

    /**
     * The version is kept and returned by getVersion but changes nothing in this dialog, unlike
     * the library, where it chooses the picker's layout style.
     */
    public void setVersion(Version version) { this.version = version; }

    /**
     * Here the accent only colours the OK and Cancel button text once the dialog shows; the
     * library's picker also tints its header and selection with it.
     */
    public void setAccentColor(int color) { this.accentColor = color; }

    public void setLocale(Locale locale) { this.locale = locale; }

    public void setTitle(String title) { this.title = title; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
        }
        UmmalquraCalendar calendar = new UmmalquraCalendar(year, month, 1);
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            months[i] = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        }

        dayPicker = new NumberPicker(requireContext());
        monthPicker = new NumberPicker(requireContext());
        yearPicker = new NumberPicker(requireContext());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);
        monthPicker.setValue(month);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);
        dayPicker.setMinValue(1);
        updateDays();
        dayPicker.setValue(day);
        NumberPicker.OnValueChangeListener monthOrYearChanged = (picker, oldValue, newValue) -> updateDays();
        monthPicker.setOnValueChangedListener(monthOrYearChanged);
        yearPicker.setOnValueChangedListener(monthOrYearChanged);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.addView(dayPicker);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callBack != null) {
                        callBack.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (title != null) builder.setTitle(title);
        AlertDialog dialog = builder.create();
        if (accentColor != null) {
            dialog.setOnShowListener(d -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
            });
        }
        return dialog;
    }

    /** The day picker holds the days of the chosen Umm al-Qura month (29 or 30). */
    private void updateDays() {
        int length = new UmmalquraCalendar(yearPicker.getValue(), monthPicker.getValue(), 1).lengthOfMonth();
        dayPicker.setMaxValue(length);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (yearPicker == null) return;
        outState.putInt("year", yearPicker.getValue());
        outState.putInt("month", monthPicker.getValue());
        outState.putInt("day", dayPicker.getValue());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
