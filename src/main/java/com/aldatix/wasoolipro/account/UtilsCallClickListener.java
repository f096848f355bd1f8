/*
 * Click listener that passes the clicked view's context to AppUtils.Companion.callSupport. It
 * holds no state, so the single static INSTANCE serves every button using it.
 */
package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

final class UtilsCallClickListener implements View.OnClickListener {
    public static final UtilsCallClickListener INSTANCE;

    UtilsCallClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.Companion.callSupport(view.getContext());
    }

    static {
        UtilsCallClickListener utilsCallClickListener = new UtilsCallClickListener();
        INSTANCE = utilsCallClickListener;
    }
}
