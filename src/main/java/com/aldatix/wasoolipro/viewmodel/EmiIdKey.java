package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import g.r.b.l;
import g.r.c.i_2;

// Sort key: the EMI's id.
final class EmiIdKey extends i_2 implements l<EmiDetails, Comparable<?>> {
    /**
     * Stateless, so one shared instance serves every sort.
     */
    public static final EmiIdKey INSTANCE = new EmiIdKey();

    EmiIdKey() {
        super(1);
    }

    @Override
    public final Comparable<?> d(EmiDetails it) {
        // Second key in getDueEmis, used after the due date.
        return it.getEmiId();
    }
}
