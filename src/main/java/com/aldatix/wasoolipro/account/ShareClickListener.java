/*
 * Click listener that hands the clicked view's context to AppUtils.Companion.shareApp. It holds no
 * state, so one static INSTANCE is shared by every button.
 */
package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

final class ShareClickListener implements View.OnClickListener {
    public static final ShareClickListener INSTANCE;

    ShareClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.Companion.shareApp(view.getContext());
    }

    static {
        ShareClickListener shareClickListener = new ShareClickListener();
        INSTANCE = shareClickListener;
    }
}
