// Stand-in for Anko Commons' AnkoInternals: builds an Intent for an activity class with the given
// key/value pairs as extras.
package org.jetbrains.anko.internals;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

public final class AnkoInternals {
    private AnkoInternals() {
    }

    public static <T> Intent createIntent(Context context, Class<? extends T> clazz, Pair<String, ?>[] params) {
        Intent intent = new Intent(context, clazz);
        for (Pair<String, ?> param : params) {
            Object value = param.getSecond();
            if (value == null || value instanceof Serializable) {
                intent.putExtra(param.getFirst(), (Serializable) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(param.getFirst(), (Parcelable) value);
            } else {
                // Anko throws its own AnkoException for an unsupported extra type; this stub
                // throws IllegalArgumentException instead.
                throw new IllegalArgumentException("Intent extra " + param.getFirst() + " has unsupported type " + value.getClass().getName());
            }
        }
        return intent;
    }
}
