/*
 * Supplies each borrower's creation date as a parsed Date sort key for the report's compareBy
 * ordering, reusing the caller's dd-MMM-yyyy format, and rethrows parse errors unchecked.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.utils.AppUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

final class CreatedOnSelector extends Lambda<Comparable<?>> implements Function1<BorrowerDetails, Comparable<?>> {
    private final SimpleDateFormat dateFormat;

    CreatedOnSelector(SimpleDateFormat dateFormat) {
        super(1);
        this.dateFormat = dateFormat;
    }

    @Override
    public final Comparable<?> invoke(BorrowerDetails it) {
        try {
            // A null creation date throws NullPointerException; the text is normalised by
            // convertDateFormat before parsing so the pattern applies.
            return this.dateFormat.parse(AppUtils.Companion.convertDateFormat(Objects.requireNonNull(it.getCreatedOn())));
        } catch (ParseException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Lets a checked exception escape without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original ParseException is thrown as it is and the
        // method never actually returns.
        throw (T) thrown;
    }
}
