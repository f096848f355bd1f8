package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.BorrowerDetails;

import g.r.b.l;
import g.r.c.i_2;

/**
 * Secondary sort key that orders borrowers created on the same date.
 */
final class BorrowerNameSelector extends i_2 implements l<BorrowerDetails, Comparable<?>> {
    public static final BorrowerNameSelector nameSelector = new BorrowerNameSelector();

    BorrowerNameSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> d(BorrowerDetails it) {
        // Names compare as plain Strings, so the ordering is case-sensitive.
        return it.getBorrowerName();
    }
}
