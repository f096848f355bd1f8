package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.utils.AppUtils;

import g.r.b.l;
import g.r.c.i_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Sort key that turns a borrower's creation date into a Date, so the ordering is chronological
 * rather than by text.
 */
final class CreatedOnSelector extends i_2 implements l<BorrowerDetails, Comparable<?>> {
    private final SimpleDateFormat dateFormat;

    CreatedOnSelector(SimpleDateFormat dateFormat) {
        super(1);
        this.dateFormat = dateFormat;
    }

    @Override
    public final Comparable<?> d(BorrowerDetails it) {
        try {
            // A null creation date throws NullPointerException, and a date that does not match the
            // format throws ParseException. Either one aborts the whole sort.
            return this.dateFormat.parse(AppUtils.helpers.convertDateFormat(Objects.requireNonNull(it.getCreatedOn())));
        } catch (ParseException e) {
            // The ParseException itself propagates, not a wrapper.
            throw rethrowUnchecked(e);
        }
    }

    // Lets a checked exception escape without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
