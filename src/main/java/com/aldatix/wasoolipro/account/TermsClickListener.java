/*
 * Click listener that hands the clicked view's context to AppUtils.Companion.openTerms. It holds
 * no state, so one static INSTANCE is shared by every button.
 */
package com.aldatix.wasoolipro.account;

import android.view.View;

import com.aldatix.wasoolipro.utils.AppUtils;

final class TermsClickListener implements View.OnClickListener {
    public static final TermsClickListener INSTANCE;

    TermsClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.Companion.openTerms(view.getContext());
    }

    static {
        TermsClickListener termsClickListener = new TermsClickListener();
        INSTANCE = termsClickListener;
    }
}
