/*
 * Collects a written description of a support issue in a full-screen dialog and hands it to an
 * outside app. onCreate reads the channel and an extra support string from the arguments.
 * onViewCreated sets up the toolbar and connects the send button and the menu to submit. submit
 * checks the text length, then opens a chat link for "WA" or a mail composer for "EMAIL" through
 * startActivity, and closes the dialog. Views are looked up once per id and kept in a map until
 * onDestroyView clears it.
 */
package com.aldatix.wasoolipro.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.wajahatkarim3.easyvalidation.core.Validator;
import com.wajahatkarim3.easyvalidation.core.view_ktx.StringKtxKt;

import kotlin.Unit;

import java.util.HashMap;

public final class SupportDetailsDialog extends DialogFragment {

    private HashMap viewCache;

    /**
     * Nothing is sent unless validation passes. dismiss is reached only after one of the two known
     * channels has started its activity.
     */
    private final void submit() {
        if (validateDetails()) {
            TextInputLayout textInputLayout = (TextInputLayout) findViewCached(R.id.txt_issue_details);
            EditText editText = textInputLayout.getEditText();
            String issueDetails = String.valueOf(editText != null ? editText.getText() : null);
            // callFor is never null, because String.valueOf turns a missing argument into "null",
            // which falls to the default branch.
            switch (this.callFor) {
                case "WA":
                    sendWhatsApp(this.supportInfo, issueDetails);
                    break;
                case "EMAIL":
                    sendEmail(this.supportInfo, issueDetails);
                    break;
                default:
                    // For any other channel value nothing is sent and the dialog stays open.
                    return;
            }
            dismiss();
        }
    }

    private final void setupListeners() {
        ((MaterialButton) findViewCached(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SupportDetailsDialog.this.submit();
            }
        });
        ((Toolbar) findViewCached(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem it) {
                SupportDetailsDialog.this.submit();
                return true;
            }
        });
    }

    /**
     * Uses a one-element array because the lambda cannot assign a local variable. The rules are
     * non-empty and 10 to 500 characters; for example "too short" (9 characters) fails minLength,
     * so the field shows the error, takes focus and the method returns false.
     */
    private final boolean validateDetails() {
        final boolean[] valid = {true};
        TextInputLayout textInputLayout = (TextInputLayout) findViewCached(R.id.txt_issue_details);
        EditText editText = textInputLayout.getEditText();
        // A missing EditText gives the four-character text "null", which fails the 10-character
        // minimum.
        Validator validator = StringKtxKt.validator(String.valueOf(editText != null ? editText.getText() : null));
        validator.nonEmpty();
        validator.minLength(10);
        validator.maxLength(500);
        // Shows the validation error on the issue field and marks the input as invalid.
        validator.addErrorCallback(error -> {
            TextInputLayout layout = (TextInputLayout) findViewCached(R.id.txt_issue_details);
            EditText errorText = layout.getEditText();
            if (errorText != null) {
                errorText.setError(error);
            }
            TextInputLayout layout2 = (TextInputLayout) findViewCached(R.id.txt_issue_details);
            EditText focusText = layout2.getEditText();
            if (focusText != null) {
                focusText.requestFocus();
            }
            valid[0] = false;
            return Unit.INSTANCE;
        });
        validator.check();
        // The flag is read right after check, so the result depends on the error callback running
        // during check.
        return valid[0];
    }

    /**
     * "WA" or "EMAIL" choose the channel in submit.
     */
    private String callFor;
    /**
     * Used as the email subject and appended after the issue text in the chat message.
     */
    private String supportInfo;
    private View rootView;

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SupportDetailsDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        toolbar.setTitle("Issue Details");
        ((Toolbar) findViewCached(R.id.toolbar)).inflateMenu(R.menu.send_menu);
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key give the string "null" rather than null.
        this.callFor = String.valueOf(arguments != null ? arguments.getString("DATA") : null);
        Bundle arguments2 = getArguments();
        this.supportInfo = String.valueOf(arguments2 != null ? arguments2.getString("DATA1") : null);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_support_details, container);
        this.rootView = view;
        new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * SENDTO with a bare mailto: URI limits the choice to mail apps. The recipient goes in
     * EXTRA_EMAIL, supportInfo becomes the subject and the issue text becomes the body. If no app
     * handles the intent, startActivity throws and submit never reaches dismiss.
     */
    private final void sendEmail(String curSupportInfo, String issueDetails) {
        String[] recipients = {"help@support.example"};
        Intent supportIntent = new Intent("android.intent.action.SENDTO");
        supportIntent.setData(Uri.parse("mailto:"));
        supportIntent.putExtra("android.intent.extra.EMAIL", recipients);
        supportIntent.putExtra("android.intent.extra.SUBJECT", curSupportInfo);
        supportIntent.putExtra("android.intent.extra.TEXT", issueDetails);
        startActivity(supportIntent);
    }

    private final void sendWhatsApp(String curSupportInfo, String issueDetails) {
        // The message is the issue text, a newline and supportInfo, URI-encoded so that spaces and
        // the newline survive as a single query parameter of the VIEW link.
        Intent sendIntent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", "910000000000", Uri.encode(issueDetails + "\n" + curSupportInfo))));
        startActivity(sendIntent);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks views up once and keeps them by id until the view is destroyed.
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cachedView = (View) this.viewCache.get(Integer.valueOf(id));
        View view = cachedView;
        if (cachedView == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            View foundView = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), foundView);
            view = foundView;
        }
        return view;
    }
}
