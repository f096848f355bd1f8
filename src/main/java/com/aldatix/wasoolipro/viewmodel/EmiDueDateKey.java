package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import g.r.b.l;
import g.r.c.i_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;

// Sort key: the EMI's parsed due date.
final class EmiDueDateKey extends i_2 implements l<EmiDetails, Comparable<?>> {
    /**
     * Owned by the caller and shared by every comparison of one sort; getDueEmis builds a new one
     * per snapshot.
     */
    final SimpleDateFormat dateFormat;

    EmiDueDateKey(SimpleDateFormat dateFormat) {
        super(1);
        this.dateFormat = dateFormat;
    }

    @Override
    public final Comparable<?> d(EmiDetails it) {
        try {
            // A date that fails to parse aborts the whole sort with ParseException.
            return this.dateFormat.parse(it.getDueDate());
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
