/*
 * Supplies one shared click listener that does nothing, for places where a listener is required.
 */
package com.aldatix.wasoolipro.transactiondialog;

import android.view.View;

/**
 * Click listener that does nothing.
 */
final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View it) {
    }
}
