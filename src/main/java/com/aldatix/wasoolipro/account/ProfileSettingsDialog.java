/*
 * Shows a full-screen dialog where the user reviews and changes the currency kept in their
 * settings. onCreate takes a UserDetails from the fragment arguments. onCreateView inflates the
 * layout and gets a LoanViewModel. onViewCreated sets up the toolbar, copies the settings into the
 * fields and only then attaches listeners. Choosing a country in the picker rewrites the symbol
 * and name fields. The save button and any toolbar menu item both run saveSettings, which sends a
 * changed currency to the view model and closes the dialog. All view access goes through
 * findViewCached, whose map is emptied in onDestroyView.
 */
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

public final class ProfileSettingsDialog extends DialogFragment {

    /**
     * Maps boxed view ids to views found under getView(). It is created on the first lookup and
     * cleared when the view hierarchy is destroyed.
     */
    private HashMap viewCache;

    private final void saveSettings() {
        TextInputLayout currencyLayout = (TextInputLayout) findViewCached(R.id.txt_currency);
        EditText currencyText = currencyLayout.getEditText();
        // If the layout has no EditText, String.valueOf on the null object yields the text "null",
        // and that string is what gets compared and stored.
        final String curSymbol = String.valueOf(currencyText != null ? currencyText.getText() : null);
        TextInputLayout currencyNameLayout = (TextInputLayout) findViewCached(R.id.txt_currency_name);
        EditText currencyNameText = currencyNameLayout.getEditText();
        final String curCurrencyName = String.valueOf(currencyNameText != null ? currencyNameText.getText() : null);
        CountryCodePicker currencyPicker = (CountryCodePicker) findViewCached(R.id.currency_picker);
        // The stored code is the picker's selected country name code, not text taken from either
        // input field.
        final String curCurrencyCode = currencyPicker.getSelectedCountryNameCode();
        // Only stores the currency when the symbol, name or code was changed.
        if (!Objects.equals(this.userSettings.getCurrencySymbol(), curSymbol) || !Objects.equals(this.userSettings.getCurrencyName(), curCurrencyName)
                || !Objects.equals(this.userSettings.getCurrencyCode(), curCurrencyCode)) {
            // The local userSettings is updated along with the view model, so a second save in the
            // same dialog compares against the new values.
            this.userSettings.setCurrencyName(curCurrencyName);
            this.userSettings.setCurrencySymbol(curSymbol);
            this.userSettings.setCurrencyCode(curCurrencyCode);
            this.userViewModel.updateCurrency(curCurrencyName, curCurrencyCode, curSymbol);
        }
        // Runs whether or not anything changed, so saving with no edits just closes the dialog.
        dismiss();
    }

    /**
     * Called at the end of onViewCreated, after populateFields, so the initial setText and picker
     * calls run while no listener is attached.
     */
    private final void setupListeners() {
        ((CountryCodePicker) findViewCached(R.id.currency_picker)).setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public final void onCountrySelected() {
                AppUtils.Companion helpers = AppUtils.Companion;
                CountryCodePicker symbolPicker = (CountryCodePicker) ProfileSettingsDialog.this.findViewCached(R.id.currency_picker);
                String nameCodeForSymbol = symbolPicker.getSelectedCountryNameCode();
                String symbol = helpers.getCurrencySymbol(nameCodeForSymbol);
                CountryCodePicker namePicker = (CountryCodePicker) ProfileSettingsDialog.this.findViewCached(R.id.currency_picker);
                String nameCodeForName = namePicker.getSelectedCountryNameCode();
                String name = helpers.getCurrencyName(nameCodeForName);
                TextInputLayout currencyLayout = (TextInputLayout) ProfileSettingsDialog.this.findViewCached(R.id.txt_currency);
                EditText currencyText = currencyLayout.getEditText();
                if (currencyText != null) {
                    currencyText.setText(symbol);
                }
                TextInputLayout currencyNameLayout = (TextInputLayout) ProfileSettingsDialog.this.findViewCached(R.id.txt_currency_name);
                EditText currencyNameText = currencyNameLayout.getEditText();
                if (currencyNameText != null) {
                    currencyNameText.setText(name);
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
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to MATCH_PARENT in both directions. This is skipped while
        // there is no dialog or window.
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Set once in onCreate and non-null from then on; saveSettings changes it in place.
     */
    private UserDetails userSettings;
    /**
     * Assigned in onCreateView, before saveSettings can be reached from a listener.
     */
    private LoanViewModel userViewModel;
    /**
     * Keeps the inflated view, although findViewCached looks views up through getView() instead.
     */
    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Navigation closes the dialog without saving, so edits in the fields are dropped.
                ProfileSettingsDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        toolbar.setTitle("Update Settings");
        ((Toolbar) findViewCached(R.id.toolbar)).inflateMenu(R.menu.save_menu);
        // Relies on userSettings having been set in onCreate, which runs before any view callback.
        populateFields();
        setupListeners();
    }

    /**
     * The language field is only displayed here; saveSettings never reads it back.
     */
    private void populateFields() {
        TextInputLayout languageLayout = (TextInputLayout) findViewCached(R.id.txt_lang);
        EditText languageText = languageLayout.getEditText();
        if (languageText != null) {
            languageText.setText(this.userSettings.getLanguageName());
        }
        TextInputLayout currencyLayout = (TextInputLayout) findViewCached(R.id.txt_currency);
        EditText currencyText = currencyLayout.getEditText();
        if (currencyText != null) {
            currencyText.setText(this.userSettings.getCurrencySymbol());
        }
        TextInputLayout currencyNameLayout = (TextInputLayout) findViewCached(R.id.txt_currency_name);
        EditText currencyNameText = currencyNameLayout.getEditText();
        if (currencyNameText != null) {
            currencyNameText.setText(this.userSettings.getCurrencyName());
        }
        // For example, a stored code of null or "" makes the picker use the SIM country code from
        // AppUtils, while a non-empty code is passed to the picker unchanged.
        CharSequence currencyCode = this.userSettings.getCurrencyCode();
        // Without a stored currency the picker falls back to the device's country.
        if (currencyCode == null || currencyCode.length() == 0) {
            CountryCodePicker currencyPicker = (CountryCodePicker) findViewCached(R.id.currency_picker);
            AppUtils.Companion helpers = AppUtils.Companion;
            Context context = requireContext();
            currencyPicker.setCountryForNameCode(helpers.getSimCountryCode(context));
            return;
        }
        CountryCodePicker currencyPicker = (CountryCodePicker) findViewCached(R.id.currency_picker);
        currencyPicker.setCountryForNameCode(this.userSettings.getCurrencyCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDetails settings;
        Bundle arguments = getArguments();
        if (arguments != null) {
            settings = (UserDetails) arguments.getParcelable("SETTINGS");
        } else {
            settings = null;
        }
        // Throws NullPointerException when the arguments or the "SETTINGS" parcel are missing, so
        // the dialog must be created with that argument.
        Objects.requireNonNull(settings);
        this.userSettings = settings;
        // The look comes from the full-screen theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_profile_settings, container);
        this.rootView = view;
        // The owner is this fragment, so the LoanViewModel instance is scoped to the dialog, not to
        // its activity.
        this.userViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the map stops views from a destroyed hierarchy from being returned after the
        // view is created again.
        clearViewCache();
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
            // A missing id stores null, which the next lookup treats as a miss and searches again.
            this.viewCache.put(Integer.valueOf(id), foundView);
            view = foundView;
        }
        return view;
    }
}
