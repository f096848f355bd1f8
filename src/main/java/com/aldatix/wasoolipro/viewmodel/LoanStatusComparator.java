/*
 * Passes the two loans' statuses to compareValues with b first and a second, which reverses
 * natural order, so a loan with a null status sorts after any with a status; getLoans uses it.
 */
package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.LoanDetails;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders loans by status, descending.
public final class LoanStatusComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((LoanDetails) b).getLoanStatus(), ((LoanDetails) a).getLoanStatus());
    }
}
