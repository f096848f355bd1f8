/*
 * Dismiss listener that does nothing, shared through one static instance wherever a listener is
 * required.
 */
package com.aldatix.wasoolipro.borrower;

import android.content.DialogInterface;

final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
