/*
 * Orders EMI detail objects by ascending emi id, using Kotlin's compareValues, which puts a null
 * id before any non-null one.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Compares two EMI details by their emi id.
 */
public final class EmiIdComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        // Both arguments are cast, so any element that is not an EmiDetails throws
        // ClassCastException.
        EmiDetails firstEmi = (EmiDetails) first;
        EmiDetails secondEmi = (EmiDetails) second;
        return ComparisonsKt.compareValues(firstEmi.getEmiId(), secondEmi.getEmiId());
    }
}
