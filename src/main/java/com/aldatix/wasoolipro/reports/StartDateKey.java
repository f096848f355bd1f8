/*
 * Supplies each loan's parsed start date as the first key for the report's compareBy sort, using
 * the date format that LoanSummaryReport.onCreate passes in.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.LoanDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.text.ParseException;
import java.text.SimpleDateFormat;

final class StartDateKey extends Lambda<Comparable<?>> implements Function1<LoanDetails, Comparable<?>> {
    final SimpleDateFormat dateFormat;

    StartDateKey(SimpleDateFormat dateFormat) {
        super(1);
        this.dateFormat = dateFormat;
    }

    @Override
    public final Comparable<?> invoke(LoanDetails loanDetails) {
        try {
            // Date is Comparable, so loans are ordered by actual date rather than by the
            // month-name text.
            return this.dateFormat.parse(loanDetails.getLoanStartDate());
        } catch (ParseException e) {
            // Propagate the parse failure unchanged
            throw StartDateKey.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the ParseException itself is thrown undeclared and
        // unwrapped; the return type only lets the caller write throw.
        throw (T) thrown;
    }
}
