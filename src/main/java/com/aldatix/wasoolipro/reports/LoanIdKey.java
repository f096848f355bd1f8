package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.LoanDetails;

import g.r.b.l;
import g.r.c.i_2;

/**
 * Second sort key: breaks ties between equal start dates by loan id.
 */
final class LoanIdKey extends i_2 implements l<LoanDetails, Comparable<?>> {
    public static final LoanIdKey INSTANCE = new LoanIdKey();

    LoanIdKey() {
        super(1);
    }

    @Override
    public final Comparable<?> d(LoanDetails loanDetails) {
        return loanDetails.getLoanId();
    }
}
