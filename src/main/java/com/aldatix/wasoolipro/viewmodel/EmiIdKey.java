/*
 * Yields an EMI's id as the second, tie-breaking key in getDueEmis, so EMIs that share a due date
 * get a fixed order; it holds no state, so one shared INSTANCE serves every sort.
 */
package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Sort key: the EMI's id.
final class EmiIdKey extends Lambda<Comparable<?>> implements Function1<EmiDetails, Comparable<?>> {
    public static final EmiIdKey INSTANCE = new EmiIdKey();

    EmiIdKey() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(EmiDetails it) {
        return it.getEmiId();
    }
}
