/*
 * Click listener that hands the clicked view's context to AppUtils.Companion.openWebsite. It holds
 * no state, so one static INSTANCE is shared by every button.
 */
package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

final class WebsiteClickListener implements View.OnClickListener {
    public static final WebsiteClickListener INSTANCE;

    WebsiteClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.Companion.openWebsite(view.getContext());
    }

    static {
        WebsiteClickListener websiteClickListener = new WebsiteClickListener();
        INSTANCE = websiteClickListener;
    }
}
