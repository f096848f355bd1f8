package com.aldatix.wasoolipro.account;

import android.app.Dialog;
import android.content.Context;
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
import com.hbb20.CountryCodePicker;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import java.util.HashMap;
import java.util.Objects;

/**
 * Full-screen dialog that edits the currency fields of the UserDetails passed under "SETTINGS".
 * The language field is filled in for display, but saveSettings never reads it back.
 */
public final class ProfileSettingsDialog extends DialogFragment {

    private HashMap viewCache;

    /**
     * Reads the symbol, name and picker country from the form. The picker's country name code is
     * what gets stored as the currency code.
     */
    private final void saveSettings() {
        TextInputLayout textInputLayout = (TextInputLayout) findViewCached(R.id.txt_currency);
        EditText editText = textInputLayout.getEditText();
        final String curSymbol = String.valueOf(editText != null ? editText.getText() : null);
        TextInputLayout textInputLayout2 = (TextInputLayout) findViewCached(R.id.txt_currency_name);
        EditText editText2 = textInputLayout2.getEditText();
        final String curCurrencyName = String.valueOf(editText2 != null ? editText2.getText() : null);
        CountryCodePicker countryCodePicker = (CountryCodePicker) findViewCached(R.id.currency_picker);
        final String curCCNm = countryCodePicker.getSelectedCountryNameCode();
        UserDetails userDetails = this.userSettings;
        // Only stores the currency when the symbol, name or code was changed.
        if (!Objects.equals(userDetails.getCurrencySymbol(), curSymbol) || !Objects.equals(userDetails.getCurrencyName(), curCurrencyName)
                || !Objects.equals(userDetails.getCurrencyCode(), curCCNm)) {
            // The local userSettings is updated along with the view model, so a second save in the
            // same dialog compares against the new values.
            UserDetails userDetails2 = this.userSettings;
            userDetails2.setCurrencyName(curCurrencyName);
            UserDetails userDetails3 = this.userSettings;
            userDetails3.setCurrencySymbol(curSymbol);
            UserDetails userDetails4 = this.userSettings;
            userDetails4.setCurrencyCode(curCCNm);
            LoanViewModel sharedViewModel = this.userViewModel;
            sharedViewModel.updateCurrency(curCurrencyName, curCCNm, curSymbol);
        }
        dismiss();
    }

    /**
     * Must run after populateFields. The picker's country is set before this change listener
     * exists, so the initial selection cannot overwrite the stored symbol and name with the
     * helper's defaults.
     */
    private final void setupListeners() {
        ((CountryCodePicker) findViewCached(R.id.currency_picker)).setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public final void onCountrySelected() {
                // Any country change replaces whatever the user typed in both currency fields with
                // the helper's values for the new country.
                AppUtils.Companion helpers = AppUtils.Companion;
                CountryCodePicker currency_picker = (CountryCodePicker) ProfileSettingsDialog.this.findViewCached(R.id.currency_picker);
                String selectedCountryNameCode = currency_picker.getSelectedCountryNameCode();
                String symbol = helpers.getCurrencySymbol(selectedCountryNameCode);
                CountryCodePicker currency_picker2 = (CountryCodePicker) ProfileSettingsDialog.this.findViewCached(R.id.currency_picker);
                String selectedCountryNameCode2 = currency_picker2.getSelectedCountryNameCode();
                String name = helpers.getCurrencyName(selectedCountryNameCode2);
                TextInputLayout txt_currency = (TextInputLayout) ProfileSettingsDialog.this.findViewCached(R.id.txt_currency);
                EditText editText = txt_currency.getEditText();
                if (editText != null) {
                    editText.setText(symbol);
                }
                TextInputLayout txt_currency_name = (TextInputLayout) ProfileSettingsDialog.this.findViewCached(R.id.txt_currency_name);
                EditText editText2 = txt_currency_name.getEditText();
                if (editText2 != null) {
                    editText2.setText(name);
                }
            }
        });
        ((MaterialButton) findViewCached(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProfileSettingsDialog.this.saveSettings();
            }
        });
        ((Toolbar) findViewCached(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem it) {
                ProfileSettingsDialog.this.saveSettings();
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        Window it;
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to MATCH_PARENT (-1) in both directions. This is skipped while
        // there is no dialog or window.
        if (!(dialog == null || (it = dialog.getWindow()) == null)) {
            it.setLayout(-1, -1);
        }
    }

    private UserDetails userSettings;
    private LoanViewModel userViewModel;
    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProfileSettingsDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        toolbar.setTitle("Update Settings");
        ((Toolbar) findViewCached(R.id.toolbar)).inflateMenu(R.menu.save_menu);
        // Order matters: the fields and picker are filled first and the listeners attached second,
        // for the reason given in setupListeners.
        populateFields();
        setupListeners();
    }

    /**
     * Copies the stored values into the form. If a layout has no EditText, that field is left
     * empty and no error is raised.
     */
    private void populateFields() {
        TextInputLayout txt_lang = (TextInputLayout) findViewCached(R.id.txt_lang);
        EditText editText = txt_lang.getEditText();
        if (editText != null) {
            UserDetails userDetails = this.userSettings;
            editText.setText(userDetails.getLanguageName());
        }
        TextInputLayout txt_currency = (TextInputLayout) findViewCached(R.id.txt_currency);
        EditText editText2 = txt_currency.getEditText();
        if (editText2 != null) {
            UserDetails userDetails2 = this.userSettings;
            editText2.setText(userDetails2.getCurrencySymbol());
        }
        TextInputLayout txt_currency_name = (TextInputLayout) findViewCached(R.id.txt_currency_name);
        EditText editText3 = txt_currency_name.getEditText();
        if (editText3 != null) {
            UserDetails userDetails3 = this.userSettings;
            editText3.setText(userDetails3.getCurrencyName());
        }
        UserDetails userDetails4 = this.userSettings;
        CharSequence currencyCode = userDetails4.getCurrencyCode();
        // Without a stored currency the picker falls back to the device's country.
        if (currencyCode == null || currencyCode.length() == 0) {
            CountryCodePicker countryCodePicker = (CountryCodePicker) findViewCached(R.id.currency_picker);
            AppUtils.Companion helpers = AppUtils.Companion;
            Context context = requireContext();
            countryCodePicker.setCountryForNameCode(helpers.getSimCountryCode(context));
            return;
        }
        CountryCodePicker countryCodePicker2 = (CountryCodePicker) findViewCached(R.id.currency_picker);
        UserDetails userDetails5 = this.userSettings;
        countryCodePicker2.setCountryForNameCode(userDetails5.getCurrencyCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDetails it;
        Bundle arguments = getArguments();
        if (arguments != null) {
            it = (UserDetails) arguments.getParcelable("SETTINGS");
        } else {
            it = null;
        }
        // Fails here with a NullPointerException when the arguments or the "SETTINGS" parcelable
        // are missing. Every later use of userSettings can therefore assume a value.
        Objects.requireNonNull(it);
        this.userSettings = it;
        // 0 is STYLE_NORMAL; the look comes from the full-screen theme.
        setStyle(0, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.df_profile_settings, container);
        this.rootView = inflate;
        // The owner is this fragment, so the LoanViewModel instance is scoped to the dialog, not to
        // its activity.
        this.userViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache sends the next lookup back to getView(), so a new view hierarchy is
        // never served views from an earlier one.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks views up once and keeps them by id until the view is destroyed.
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        View view2 = view;
        if (view == null) {
            View root = getView();
            // With no view there is nothing to cache, and null is returned to the caller. The next
            // call tries again.
            if (root == null) {
                return null;
            }
            View findViewById = root.findViewById(i);
            // A null result from findViewById is stored too, but get() cannot tell it from a miss,
            // so unknown ids are looked up again on every call.
            this.viewCache.put(Integer.valueOf(i), findViewById);
            view2 = findViewById;
        }
        return view2;
    }
}
