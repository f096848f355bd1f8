/*
 * Click listener that passes the clicked view's context to
 * AppUtils.Companion.openPlayStoreListing. It holds no state, so the single static INSTANCE serves
 * every button that uses it.
 */
package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

final class FeedbackClickListener implements View.OnClickListener {
    public static final FeedbackClickListener INSTANCE;

    FeedbackClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.Companion.openPlayStoreListing(view.getContext());
    }

    static {
        FeedbackClickListener feedbackClickListener = new FeedbackClickListener();
        INSTANCE = feedbackClickListener;
    }
}
