package com.aldatix.wasoolipro.account;

import android.view.View;

/**
 * Click listener that ignores every click. It has no state, so one static INSTANCE is shared by
 * all users.
 */
final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE;

    NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }

    static {
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        INSTANCE = noOpClickListener;
    }
}
