/*
 * Supplies each borrower's name as the sort key, used as the tie-breaker after the creation date
 * when onCreate in the report activity sorts its borrower list.
 */
package com.aldatix.wasoolipro.reports;

import com.aldatix.wasoolipro.data.models.BorrowerDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BorrowerNameSelector extends Lambda<Comparable<?>> implements Function1<BorrowerDetails, Comparable<?>> {
    public static final BorrowerNameSelector INSTANCE = new BorrowerNameSelector();

    BorrowerNameSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(BorrowerDetails it) {
        // Returns the name as is, so how names compare depends on the String ordering the
        // comparator applies to it.
        return it.getBorrowerName();
    }
}
