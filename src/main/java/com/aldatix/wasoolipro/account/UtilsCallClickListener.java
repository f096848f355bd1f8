package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

/**
 * Stateless, so a single shared instance serves every button.
 */
final class UtilsCallClickListener implements View.OnClickListener {
    public static final UtilsCallClickListener INSTANCE;

    UtilsCallClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Uses the clicked view's context, so no fragment reference is kept.
        // AppUtils has no call link; the otherwise unused openFacebookPage is chosen.
        AppUtils.Companion.openFacebookPage(view.getContext());
    }

    static {
        UtilsCallClickListener utilsCallClickListener = new UtilsCallClickListener();
        INSTANCE = utilsCallClickListener;
    }
}
