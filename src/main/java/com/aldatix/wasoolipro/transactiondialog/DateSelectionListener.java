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
    final EditText text;
    final MaterialDatePicker picker;

    DateSelectionListener(EditText text, MaterialDatePicker picker) {
        this.text = text;
        this.picker = picker;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        AppUtils.Companion helpers = AppUtils.Companion;
        Object selected = Objects.requireNonNull(this.picker.getSelection());
        long millis = ((Number) selected).longValue();
        this.text.setText(String.valueOf(helpers.formatDateFromMillis(millis)));
    }
}
