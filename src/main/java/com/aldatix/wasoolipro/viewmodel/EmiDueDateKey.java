/*
 * Turns an EMI into a sort key by parsing its due date string with the SimpleDateFormat given at
 * construction, so EMIs are ordered by calendar date rather than by text. getDueEmis builds one
 * per snapshot and passes it to compareBy as the first key, ahead of EmiIdKey.
 */
package com.aldatix.wasoolipro.viewmodel;

import com.aldatix.wasoolipro.data.models.EmiDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.text.ParseException;
import java.text.SimpleDateFormat;

// Sort key: the EMI's parsed due date.
final class EmiDueDateKey extends Lambda<Comparable<?>> implements Function1<EmiDetails, Comparable<?>> {
    final SimpleDateFormat dateFormat;

    EmiDueDateKey(SimpleDateFormat dateFormat) {
        super(1);
        this.dateFormat = dateFormat;
    }

    @Override
    public final Comparable<?> invoke(EmiDetails it) {
        try {
            return this.dateFormat.parse(it.getDueDate());
        } catch (ParseException e) {
            // A due date that the format cannot read is rethrown unchecked, which aborts the whole
            // sort.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
