/*
 * Sorts EmiDetails records by due date, earliest first. Each record's due date text is parsed with
 * the SimpleDateFormat passed in, and the two dates are then compared. Elements are cast to
 * EmiDetails whatever T is. A null due date throws NullPointerException, and an unparseable one
 * throws the original ParseException out of the sort without it being declared.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import kotlin.comparisons.ComparisonsKt;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class DueDateComparator<T> implements Comparator<T> {
    final SimpleDateFormat dateFormat;
    public DueDateComparator(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public final int compare(T a, T b) {
        try {
            Date date1 = dateFormat.parse(Objects.requireNonNull(((EmiDetails) a).getDueDate()));
            Date date2 = dateFormat.parse(Objects.requireNonNull(((EmiDetails) b).getDueDate()));
            return ComparisonsKt.compareValues(date1, date2);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
