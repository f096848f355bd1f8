/*
 * Writes the date chosen in a MaterialDatePicker into a text field, formatted by AppUtils, when
 * the user confirms.
 */
package com.aldatix.wasoolipro.loan

import android.widget.EditText

import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.aldatix.wasoolipro.utils.AppUtils

internal class DatePickerCallback(
    private val dateField: EditText, private val picker: MaterialDatePicker<Long>
) : MaterialPickerOnPositiveButtonClickListener<Long> {
    override fun onPositiveButtonClick(selection: Long?) {
        // Reads the picker's own selection, not the argument; !! requires a date.
        dateField.setText(AppUtils.formatDateFromMillis(picker.selection!!).toString())
    }
}
