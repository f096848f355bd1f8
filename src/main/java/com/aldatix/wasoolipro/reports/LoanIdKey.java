/*
 * Supplies a loan's id as the second sort key: LoanSummaryReport.onCreate passes the shared
 * INSTANCE to compareBy after StartDateKey, so loans with the same start date are ordered by id.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.LoanDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LoanIdKey extends Lambda<Comparable<?>> implements Function1<LoanDetails, Comparable<?>> {
    public static final LoanIdKey INSTANCE = new LoanIdKey();

    LoanIdKey() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(LoanDetails loanDetails) {
        return loanDetails.getLoanId();
    }
}
