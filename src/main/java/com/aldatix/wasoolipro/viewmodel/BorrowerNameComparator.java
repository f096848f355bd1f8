/*
 * Compares two elements by casting each to BorrowerDetails and passing their borrower names to
 * Kotlin's compareValues, where a null name sorts before any non-null name; getBorrowers uses it
 * to order its list.
 */
package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.BorrowerDetails;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders borrowers by name, ascending.
public final class BorrowerNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((BorrowerDetails) a).getBorrowerName(), ((BorrowerDetails) b).getBorrowerName());
    }
}
