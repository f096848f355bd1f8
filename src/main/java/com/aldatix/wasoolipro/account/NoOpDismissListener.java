package com.aldatix.wasoolipro.account;

import android.content.DialogInterface;

/**
 * Dismiss listener that does nothing when a dialog closes. It is kept as one static INSTANCE so
 * dialogs can register it without creating a new object.
 */
final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public static final NoOpDismissListener INSTANCE;

    NoOpDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }

    static {
        NoOpDismissListener noOpDismissListener = new NoOpDismissListener();
        INSTANCE = noOpDismissListener;
    }
}
