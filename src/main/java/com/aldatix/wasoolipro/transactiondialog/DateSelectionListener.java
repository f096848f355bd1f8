/*
 * Writes the date chosen in a Material date picker into a text field when the user confirms. The
 * picker's own current selection is read, not the callback argument, and it is formatted through
 * the app's date helper.
 */
package com.aldatix.wasoolipro.transactiondialog;

import android.widget.EditText;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import com.aldatix.wasoolipro.utils.AppUtils;

import java.util.Objects;

/**
 * Writes the date picked in the picker into the given text field.
 */
final class DateSelectionListener<S> implements MaterialPickerOnPositiveButtonClickListener<Long> {
    final EditText dateField;
    final MaterialDatePicker picker;

    DateSelectionListener(EditText dateField, MaterialDatePicker picker) {
        this.dateField = dateField;
        this.picker = picker;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        AppUtils.Companion helpers = AppUtils.Companion;
        // The selection is required to be non-null, and it is read as a number of milliseconds
        // since the epoch.
        Object selected = Objects.requireNonNull(this.picker.getSelection());
        long millis = ((Number) selected).longValue();
        this.dateField.setText(String.valueOf(helpers.formatDateFromMillis(millis)));
    }
}
