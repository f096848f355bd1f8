/*
 * Shows a full-screen dialog that collects a new borrower's name, phone, address, email, pincode
 * and an optional KYC document, then passes the record to a LoanViewModel. onCreate reads the
 * borrower list and country code from the arguments. onCreateView inflates the layout and gets the
 * view model. onViewCreated wires the toolbar, the document-type dropdown and the click listeners.
 * Views are then reached through findCachedViewById, whose cache onDestroyView clears. Chosen
 * images come back through onActivityResult as URI-string tags on their ImageViews. A save
 * validates the input, refuses a phone number already used as a borrower ID, stores the borrower
 * and offers a snackbar that opens AddLoanDialog.
 */
package com.aldatix.wasoolipro.borrower;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.loan.AddLoanDialog;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class AddBorrowerDialog extends DialogFragment {

    /**
     * Borrowers passed in under "BRLIST". They are read only to seed borrowerCount and to find an
     * ID that is already taken.
     */
    private ArrayList<BorrowerDetails> brList;
    /**
     * The host activity's support FragmentManager, set in onViewCreated. The snackbar action shows
     * AddLoanDialog through it after this dialog has been dismissed.
     */
    private FragmentManager manager;
    private LoanViewModel borrowerViewModel;
    /**
     * Starts at 0 but onCreate replaces it with brList.size(). Each successful save adds one and
     * sends the new value to the view model.
     */
    private Integer borrowerCount = 0;
    /**
     * Read from argument "CN" in onCreate and copied onto every new borrower.
     */
    private String countryCode = "";
    /**
     * Raw map from a boxed view id to its View. It stays null until the first lookup.
     */
    private HashMap viewCache;
    /**
     * The inflated layout. onViewCreated uses its context to find the host activity.
     */
    private View rootView;


    /**
     * Forwards to the private launcher; the borrower photo's click listener calls it.
     */
    static final void pickBorrowerImage(AddBorrowerDialog dialog) {
        dialog.launchBorrowerImagePicker();
    }

    static final void setKycVisible(AddBorrowerDialog dialog, boolean visible) {
        dialog.applyKycVisibility(visible);
    }

    static final void saveBorrower(AddBorrowerDialog dialog) {
        dialog.saveBorrowerRecord();
    }

    /**
     * Hides the KYC section first, then binds the three fixed document types to the field inside
     * txt_kyc_docType. If that field's EditText is not an AutoCompleteTextView, no adapter is set
     * and the field stays free text.
     */
    private final void setupDocTypeDropdown() {
        applyKycVisibility(false);
        List docTypes = Arrays.asList(new String[]{"Passport", "Driver License", "National Id"});
        ArrayAdapter docTypeAdapter = new ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, docTypes);
        TextInputLayout docTypeLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docType);
        EditText editText = docTypeLayout.getEditText();
        AutoCompleteTextView docTypeField = (AutoCompleteTextView) (editText instanceof AutoCompleteTextView ? editText : null);
        if (docTypeField != null) {
            docTypeField.setAdapter(docTypeAdapter);
        }
    }

    /**
     * Checks the name, then the phone, then, only if the KYC box is ticked, the document image,
     * type and id, in that order. The first failure shows its message and returns false.
     * String.valueOf turns a missing EditText into the text "null", which passes the empty check.
     */
    private final boolean validateInput() {
        TextInputLayout nameLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_name);
        EditText nameInput = nameLayout.getEditText();
        String strBrName = String.valueOf(nameInput != null ? nameInput.getText() : null);
        TextInputLayout phoneLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_phone);
        EditText editText = phoneLayout.getEditText();
        String strBrPhone = String.valueOf(editText != null ? editText.getText() : null);
        // Only an exact empty string fails, so a name of spaces passes.
        if (!strBrName.equals("")) {
            if (!strBrPhone.equals("")) {
                CheckBox checkbox = (CheckBox) findCachedViewById(R.id.chkbox_is_kyc);
                TextInputLayout kycLayout;
                // With the box unticked, the KYC fields are ignored and control falls to the final
                // return true.
                if (checkbox.isChecked()) {
                    kycLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docType);
                    editText = kycLayout.getEditText();
                    String strKYC_Type = String.valueOf(editText != null ? editText.getText() : null);
                    kycLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docId);
                    editText = kycLayout.getEditText();
                    String strKYC_ID = String.valueOf(editText != null ? editText.getText() : null);
                    ImageView imgDoc = (ImageView) findCachedViewById(R.id.img_kyc_doc);
                    Drawable imageDrawable = imgDoc.getDrawable();

                    // Looks at the drawable itself, while saveBorrowerRecord later reads the tag
                    // set in onActivityResult.
                    if (imageDrawable == null) {
                        showToast("Select KYC document Image");
                        return false;
                    } else if (strKYC_Type.equals("")) {
                        showToast("Select KYC document type");
                        return false;
                    } else if (strKYC_ID.equals("")) {
                        kycLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docId);
                        kycLayout.setError("Document Id Required");
                        ((TextInputLayout) findCachedViewById(R.id.txt_kyc_docId)).requestFocus();
                        return false;
                    } else {
                        return true;
                    }
                }

            } else {
                // Unlike the document id, this error is set on the EditText, not on the
                // TextInputLayout.
                TextInputLayout phoneErrorLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_phone);
                EditText phoneErrorInput = phoneErrorLayout.getEditText();
                if (phoneErrorInput != null) {
                    phoneErrorInput.setError("Contact number required");
                }

                TextInputLayout phoneFocusLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_phone);
                phoneFocusLayout.requestFocus();
                return false;
            }
        } else {
            TextInputLayout nameErrorLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_name);
            EditText nameErrorInput = nameErrorLayout.getEditText();
            if (nameErrorInput != null) {
                nameErrorInput.setError("Borrower Name required");
            }
            TextInputLayout nameFocusLayout = (TextInputLayout) findCachedViewById(R.id.txt_br_name);
            nameFocusLayout.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The box is set here too, so the first call from setupDocTypeDropdown starts it unticked.
     * Hidden fields are GONE, so they take no space.
     */
    private final void applyKycVisibility(boolean isShownKyc) {
        CheckBox checkbox = (CheckBox) findCachedViewById(R.id.chkbox_is_kyc);
        checkbox.setChecked(isShownKyc);
        // One value drives all four KYC views, so the header, both fields and the image always
        // share the same visibility.
        int viewVisibility = isShownKyc == true ? View.VISIBLE : View.GONE;
        TextView textView = (TextView) findCachedViewById(R.id.br_kyc_header);
        textView.setVisibility(viewVisibility);
        TextInputLayout inputLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docType);
        inputLayout.setVisibility(viewVisibility);
        inputLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docId);
        inputLayout.setVisibility(viewVisibility);
        ImageView imageView = (ImageView) findCachedViewById(R.id.img_kyc_doc);
        imageView.setVisibility(viewVisibility);
    }

    /**
     * Opens the image picker for the borrower photo, with cropping, a 512 by 512 size bound, a
     * compress limit of 1024, and a gallery limited to PNG and JPEG. Request code 101 sends the
     * result to the photo branch of onActivityResult.
     */
    private final void launchBorrowerImagePicker() {
        com.github.dhaval2404.imagepicker.ImagePicker.Builder builder = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(this);
        builder.crop();
        builder.maxResultSize(512, 512);
        builder.compress(1024);
        Context context = requireContext();
        File externalCacheDir = context.getExternalCacheDir();
        Activity activity = this.getActivity();
        // The activity's cache path is used as the folder name inside the external cache
        String cacheDirName = String.valueOf(activity != null ? activity.getCacheDir() : null);
        builder.saveDir(new File(externalCacheDir, cacheDirName));
        builder.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
        builder.start(101);
    }

    /**
     * Same picker setup as the borrower photo, but with a larger 1260 bound and request code 102,
     * which sends the result to the KYC image.
     */
    private final void launchKycImagePicker() {
        com.github.dhaval2404.imagepicker.ImagePicker.Builder builder = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(this);
        builder.crop();
        builder.maxResultSize(1260, 1260);
        builder.compress(1024);
        Context context = requireContext();
        File externalCacheDir = context.getExternalCacheDir();
        Activity activity = this.getActivity();
        String cacheDirName = String.valueOf(activity != null ? activity.getCacheDir() : null);
        builder.saveDir(new File(externalCacheDir, cacheDirName));
        builder.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
        builder.start(102);
    }

    /**
     * Runs only after validateInput passes. The phone text serves as the borrower ID and is looked
     * up in brList. A new ID is saved, uploaded, announced and the dialog dismissed; an existing
     * one only shows a toast and the dialog stays open.
     */
    private final void saveBorrowerRecord() {
        if (this.validateInput()) {
            final BorrowerDetails borrower = new BorrowerDetails();
            TextInputLayout inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_phone);
            EditText editText = inputLayout.getEditText();
            String strBrID = String.valueOf(editText != null ? editText.getText() : null);
            Iterable<BorrowerDetails> borrowers = this.brList;
            Iterator<BorrowerDetails> iterator = borrowers.iterator();

            BorrowerDetails existingBorrower = null;
            // Linear scan that stops at the first match by Objects.equals. For example, with a
            // stored ID "5550100" and phone "5550100", existingBorrower is set and nothing is
            // saved.
            while (iterator.hasNext()) {
                BorrowerDetails it = iterator.next();
                if (Objects.equals(it.getBorrowerID(), strBrID)) {
                    existingBorrower = it;
                    break;
                }
            }
            if (existingBorrower == null) {
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_name);
                editText = inputLayout.getEditText();
                String strBrName = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_phone);
                editText = inputLayout.getEditText();
                String strBrPhone = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_address);
                editText = inputLayout.getEditText();
                String strBrAddress = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_emailId);
                editText = inputLayout.getEditText();
                String strBrEmail = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_br_pincode);
                editText = inputLayout.getEditText();
                String strBrPinCode = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_kyc_docType);
                editText = inputLayout.getEditText();
                // The KYC type and id are read even when the box is unticked; they are sent only
                // in the ticked branch below.
                String strKYC_Type = String.valueOf(editText != null ? editText.getText() : null);
                inputLayout = (TextInputLayout) this.findCachedViewById(R.id.txt_kyc_docId);
                editText = inputLayout.getEditText();
                String strKYC_ID = String.valueOf(editText != null ? editText.getText() : null);
                AppUtils.Companion helpers = AppUtils.Companion;
                // formattedDate goes only to the KYC update; createdOn gets the raw timestamp.
                String formattedDate = helpers.convertDateFormat(helpers.getCurrentTimestamp());
                borrower.setBorrowerName(strBrName);
                borrower.setBorrowerContactNo(strBrPhone);
                borrower.setBorrowerID(strBrID);
                borrower.setBorrowerAddress(strBrAddress);
                borrower.setBorrowerEmailId(strBrEmail);
                borrower.setBorrowerPinCode(strBrPinCode);
                borrower.setBorrowerCountryCode(this.countryCode);
                borrower.setCreatedOn(helpers.getCurrentTimestamp());

                LoanViewModel viewModel = this.borrowerViewModel;
                // The borrower is added before the count is bumped and before any image upload
                // starts.
                viewModel.addBorrower(borrower);
                Integer count = this.borrowerCount;
                // A null count stays null instead of failing; otherwise, with 3 borrowers passed
                // in, 4 is stored and sent to updateBorrowerCount.
                Integer newCount = count != null ? count.intValue() + 1 : null;
                this.borrowerCount = newCount;
                viewModel = this.borrowerViewModel;
                viewModel.updateBorrowerCount(newCount);
                ImageView imageView = (CircleImageView) this.findCachedViewById(R.id.brImage);
                // Only onActivityResult sets this tag, so without a picked photo no upload is
                // requested.
                if (imageView.getTag() != null) {
                    imageView = (CircleImageView) this.findCachedViewById(R.id.brImage);
                    Uri brImgUri = Uri.parse(imageView.getTag().toString());
                    viewModel = this.borrowerViewModel;
                    viewModel.uploadBorrowerImage(strBrID, brImgUri);
                }

                CheckBox checkbox = (CheckBox) this.findCachedViewById(R.id.chkbox_is_kyc);
                // The KYC record is sent only when the box is ticked and a document image tag
                // exists. It is marked verified with Boolean.TRUE and the status "Active".
                if (checkbox.isChecked()) {
                    ImageView docImageView = (ImageView) this.findCachedViewById(R.id.img_kyc_doc);
                    if (docImageView.getTag() != null) {
                        ImageView kycImageView = (ImageView) this.findCachedViewById(R.id.img_kyc_doc);
                        Uri brKycImgUri = Uri.parse(kycImageView.getTag().toString());
                        this.borrowerViewModel.updateBorrowerKyc(strBrID, strKYC_Type, strKYC_ID, brKycImgUri, Boolean.TRUE, "Active", formattedDate);
                    }
                }

                // The snackbar is anchored to the first child of the activity's content view, not
                // to this dialog's view, which dismiss() below removes. requireNonNull throws if
                // the content view has no child.
                Activity activity = this.requireActivity();
                View contentView = activity.findViewById(android.R.id.content);
                ViewGroup contentGroup = (ViewGroup) (contentView instanceof ViewGroup ? contentView : null);
                View rootLayout = contentGroup != null ? contentGroup.getChildAt(0) : null;
                Objects.requireNonNull(rootLayout);
                Snackbar snackbar = Snackbar.make(rootLayout, "Borrower " + helpers.getFirstName(strBrName) + " Added. Add Loan?", Snackbar.LENGTH_LONG);
                snackbar.setAction("Add Loan", new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        AddLoanDialog addLoanDialog = new AddLoanDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("BORROWER", borrower);
                        // Copies argument "cCode" into the loan dialog's bundle; getString gives
                        // null when that key is absent.
                        bundle.putString("cCode", AddBorrowerDialog.this.requireArguments().getString("cCode"));
                        addLoanDialog.setArguments(bundle);
                        // Uses the stored activity manager because this fragment is already
                        // dismissed when the action runs.
                        addLoanDialog.show(AddBorrowerDialog.getManager(AddBorrowerDialog.this), "Add Loan");
                    }
                });
                snackbar.show();
                this.dismiss();
            } else {
                this.showToast("Borrower " + strBrID + " already exists !!!");
            }
        }

    }

    /**
     * Wires five controls. The photo and KYC image open their pickers, the checkbox toggles the
     * KYC section, and both the save button and the toolbar menu item run the same save.
     */
    private final void setupListeners() {
        ((CircleImageView) this.findCachedViewById(R.id.brImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddBorrowerDialog.pickBorrowerImage(AddBorrowerDialog.this);
            }
        });
        ((ImageView) this.findCachedViewById(R.id.img_kyc_doc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddBorrowerDialog.pickKycImage(AddBorrowerDialog.this);
            }
        });
        ((CheckBox) this.findCachedViewById(R.id.chkbox_is_kyc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The click listener runs after the box has toggled, so isChecked is the new
                // state; applyKycVisibility then sets the box to that same value.
                AddBorrowerDialog dialog = AddBorrowerDialog.this;
                CheckBox kycCheckBox = (CheckBox) dialog.findCachedViewById(R.id.chkbox_is_kyc);
                AddBorrowerDialog.setKycVisible(dialog, kycCheckBox.isChecked());
            }
        });
        ((MaterialButton) this.findCachedViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddBorrowerDialog.saveBorrower(AddBorrowerDialog.this);
            }
        });
        ((Toolbar) this.findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem it) {
                AddBorrowerDialog.saveBorrower(AddBorrowerDialog.this);
                // Returning true marks the menu click as handled.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog fills the screen. This is done in onStart because the dialog window
                // exists by then.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return;
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findCachedViewById works from here on because getView is set once onCreateView has
        // returned.
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) this.findCachedViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddBorrowerDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) this.findCachedViewById(R.id.toolbar);
        toolbar.setTitle("Add New Borrower");
        toolbar = (Toolbar) this.findCachedViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.save_menu);
        this.setupDocTypeDropdown();

        // Unwraps the root view's context to reach the activity. requireNonNull throws if no
        // AppCompatActivity is found.
        Context context = this.rootView.getContext();
        FragmentActivity activity = this.scanForActivity(context);
        FragmentManager supportFragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
        Objects.requireNonNull(supportFragmentManager);
        this.manager = supportFragmentManager;
        this.setupListeners();
    }

    /**
     * getContext is null once the fragment is detached.
     */
    public final void showToast(String s) {
        Context context = this.getContext();
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    static final void pickKycImage(AddBorrowerDialog dialog) {
        dialog.launchKycImagePicker();
    }

    static final FragmentManager getManager(AddBorrowerDialog dialog) {
        return dialog.manager;
    }

    /**
     * Both arguments are required: a missing "BRLIST" or "CN" throws NullPointerException while
     * the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        ArrayList<BorrowerDetails> borrowerList = bundle != null ? bundle.getParcelableArrayList("BRLIST") : null;
        Objects.requireNonNull(borrowerList);
        this.brList = borrowerList;
        bundle = this.getArguments();
        String countryCode = bundle != null ? bundle.getString("CN") : null;
        Objects.requireNonNull(countryCode);
        this.countryCode = countryCode;
        ArrayList<BorrowerDetails> borrowers = this.brList;

        this.borrowerCount = borrowers.size();
        // The theme gives the full-screen look.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.df_borrower_edit, container);
        this.rootView = inflated;
        // ViewModelProvider(this) scopes the LoanViewModel to this fragment, not to the activity.
        ViewModel viewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        this.borrowerViewModel = (LoanViewModel) viewModel;

        return this.rootView;
    }

    // Unwraps ContextWrappers until the hosting activity is found
    public final AppCompatActivity scanForActivity(Context context) {
        Object result;
        if (context instanceof AppCompatActivity) {
            result = context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            result = this.scanForActivity(baseContext);
        } else {
            result = null;
        }

        return (AppCompatActivity) result;
    }

    /**
     * Called from onDestroyView, so views from a destroyed hierarchy are not handed out after the
     * view is recreated.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks a view up once and keeps it by id until the view is destroyed
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A lookup that found nothing stores null, and null is read as a miss, so that id is
        // searched again on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View fragmentView = this.getView();
            if (fragmentView == null) {
                // Before the view exists or after it is destroyed, this returns null and caches
                // nothing.
                return null;
            }

            view = fragmentView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_ERROR shows the picker's error text; any other failure, a cancel included,
        // is dropped silently.
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode == com.github.dhaval2404.imagepicker.ImagePicker.RESULT_ERROR) {
                String error = com.github.dhaval2404.imagepicker.ImagePicker.Companion.getError(data);
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
            }

        } else {
            ImageView imageView;
            if (requestCode != 101) {
                if (requestCode != 102) {
                    return;
                }

                // A result without data passes null to setImageURI, which clears the image, and
                // the tag becomes the text "null".
                Uri kycUri = data != null ? data.getData() : null;
                ((ImageView) this.findCachedViewById(R.id.img_kyc_doc)).setImageURI(kycUri);
                imageView = (ImageView) this.findCachedViewById(R.id.img_kyc_doc);
                imageView.setTag(String.valueOf(kycUri));
            } else {
                // Same handling as the KYC branch, applied to the circular borrower photo.
                Uri borrowerUri = data != null ? data.getData() : null;
                ((CircleImageView) this.findCachedViewById(R.id.brImage)).setImageURI(borrowerUri);
                imageView = (CircleImageView) this.findCachedViewById(R.id.brImage);
                imageView.setTag(String.valueOf(borrowerUri));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing after super.onDestroyView drops every cached reference to the old views.
        super.onDestroyView();
        this.clearViewCache();
    }
}
