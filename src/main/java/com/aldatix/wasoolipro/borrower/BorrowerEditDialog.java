package com.aldatix.wasoolipro.borrower;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Full-screen dialog that edits the borrower passed under "BORROWER". Only the fields that differ
 * from the stored borrower are written, each through its own view model call.
 */
public final class BorrowerEditDialog extends DialogFragment {

    private BorrowerDetails brDetails;
    private LoanViewModel borrowerViewModel;
    private HashMap viewCache;
    private View rootView;

    /**
     * The adapter is attached after populateFields has written the stored type, so that text is
     * not used as a filter and the dropdown still offers every type.
     */
    private final void setupDocTypeDropdown() {
        List docTypes = Arrays.asList(new String[]{"Passport", "Driver License", "National Id"});
        ArrayAdapter docTypeAdapter = new ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, docTypes);
        TextInputLayout docTypeLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docType);
        EditText editText = docTypeLayout.getEditText();
        AutoCompleteTextView docTypeField = (AutoCompleteTextView) (editText instanceof AutoCompleteTextView ? editText : null);
        if (docTypeField != null) {
            docTypeField.setAdapter(docTypeAdapter);
        }
    }

    // Reads a field; a missing EditText gives the text "null", as in AddBorrowerDialog.
    private final String getFieldText(int id) {
        TextInputLayout inputLayout = (TextInputLayout) findCachedViewById(id);
        EditText editText = inputLayout.getEditText();
        return String.valueOf(editText != null ? editText.getText() : null);
    }

    private final void setFieldText(int id, String text) {
        TextInputLayout inputLayout = (TextInputLayout) findCachedViewById(id);
        EditText editText = inputLayout.getEditText();
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * Copies the stored borrower into the form. The KYC section is shown when the borrower has
     * KYC on record.
     */
    private final void populateFields() {
        setFieldText(R.id.txt_br_name, brDetails.getBorrowerName());
        setFieldText(R.id.txt_br_phone, brDetails.getBorrowerContactNo());
        setFieldText(R.id.txt_br_address, brDetails.getBorrowerAddress());
        setFieldText(R.id.txt_br_emailId, brDetails.getBorrowerEmailId());
        setFieldText(R.id.txt_br_pincode, brDetails.getBorrowerPinCode());
        CharSequence brImage = brDetails.getBorrowerImage();
        if (brImage != null && brImage.length() != 0) {
            Picasso.get().load(brDetails.getBorrowerImage()).into((CircleImageView) findCachedViewById(R.id.brImage));
        }
        applyKycVisibility(Boolean.TRUE.equals(brDetails.getBorrowerKycReq()));
        setFieldText(R.id.txt_kyc_docType, brDetails.getBorrowerKycDocType());
        setFieldText(R.id.txt_kyc_docId, brDetails.getBorrowerKycDocID());
        if (hasStoredKycImage()) {
            Picasso.get().load(brDetails.getBorrowerKycDocImg()).into((ImageView) findCachedViewById(R.id.img_kyc_doc));
        }
    }

    /**
     * Same checks and order as AddBorrowerDialog: name, then phone, then the KYC fields when the
     * box is ticked.
     */
    private final boolean validateInput() {
        String strBrName = getFieldText(R.id.txt_br_name);
        String strBrPhone = getFieldText(R.id.txt_br_phone);
        if (strBrName.equals("")) {
            EditText editText = ((TextInputLayout) findCachedViewById(R.id.txt_br_name)).getEditText();
            if (editText != null) {
                editText.setError("Borrower Name required");
            }
            ((TextInputLayout) findCachedViewById(R.id.txt_br_name)).requestFocus();
            return false;
        }
        if (strBrPhone.equals("")) {
            EditText editText = ((TextInputLayout) findCachedViewById(R.id.txt_br_phone)).getEditText();
            if (editText != null) {
                editText.setError("Contact number required");
            }
            ((TextInputLayout) findCachedViewById(R.id.txt_br_phone)).requestFocus();
            return false;
        }
        CheckBox checkbox = (CheckBox) findCachedViewById(R.id.chkbox_is_kyc);
        if (checkbox.isChecked()) {
            ImageView imgDoc = (ImageView) findCachedViewById(R.id.img_kyc_doc);
            Drawable imageDrawable = imgDoc.getDrawable();
            // A stored image counts even before it has finished loading into the view.
            if (imageDrawable == null && !hasStoredKycImage()) {
                showToast("Select KYC document Image");
                return false;
            } else if (getFieldText(R.id.txt_kyc_docType).equals("")) {
                showToast("Select KYC document type");
                return false;
            } else if (getFieldText(R.id.txt_kyc_docId).equals("")) {
                TextInputLayout kycLayout = (TextInputLayout) findCachedViewById(R.id.txt_kyc_docId);
                kycLayout.setError("Document Id Required");
                kycLayout.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Hidden fields are GONE, so they take no space.
     */
    private final void applyKycVisibility(boolean isShownKyc) {
        CheckBox checkbox = (CheckBox) findCachedViewById(R.id.chkbox_is_kyc);
        checkbox.setChecked(isShownKyc);
        int viewVisibility = isShownKyc ? View.VISIBLE : View.GONE;
        ((TextView) findCachedViewById(R.id.br_kyc_header)).setVisibility(viewVisibility);
        ((TextInputLayout) findCachedViewById(R.id.txt_kyc_docType)).setVisibility(viewVisibility);
        ((TextInputLayout) findCachedViewById(R.id.txt_kyc_docId)).setVisibility(viewVisibility);
        ((ImageView) findCachedViewById(R.id.img_kyc_doc)).setVisibility(viewVisibility);
    }

    /**
     * Request code 101 picks the borrower photo and 102 the KYC image; each must match its branch
     * in onActivityResult.
     */
    private final void launchImagePicker(int maxSize, int requestCode) {
        ImagePicker.Builder builder = ImagePicker.Companion.with(this);
        builder.crop();
        builder.maxResultSize(maxSize, maxSize);
        builder.compress(1024);
        Context context = requireContext();
        File externalCacheDir = context.getExternalCacheDir();
        Activity activity = this.getActivity();
        String cacheDirName = String.valueOf(activity != null ? activity.getCacheDir() : null);
        builder.saveDir(new File(externalCacheDir, cacheDirName));
        builder.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
        builder.start(requestCode);
    }

    private final boolean hasStoredKycImage() {
        CharSequence kycImage = brDetails.getBorrowerKycDocImg();
        return kycImage != null && kycImage.length() != 0;
    }

    /**
     * A stored KYC image opens in the viewer, which can also replace it. Without one, a new
     * image is picked here and uploaded on save.
     */
    private final void openKycImage() {
        if (hasStoredKycImage()) {
            KycImageViewerDialog viewerDialog = new KycImageViewerDialog();
            Bundle bundle = new Bundle();
            bundle.putString("ID", brDetails.getBorrowerID());
            viewerDialog.setArguments(bundle);
            viewerDialog.show(requireActivity().getSupportFragmentManager(), "KycImage");
        } else {
            launchImagePicker(1260, 102);
        }
    }

    private final void saveBorrowerChanges() {
        if (!validateInput()) {
            return;
        }
        String strBrID = brDetails.getBorrowerID();
        String strBrName = getFieldText(R.id.txt_br_name);
        String strBrPhone = getFieldText(R.id.txt_br_phone);
        String strBrAddress = getFieldText(R.id.txt_br_address);
        String strBrEmail = getFieldText(R.id.txt_br_emailId);
        String strBrPinCode = getFieldText(R.id.txt_br_pincode);
        String strKYC_Type = getFieldText(R.id.txt_kyc_docType);
        String strKYC_ID = getFieldText(R.id.txt_kyc_docId);
        LoanViewModel viewModel = this.borrowerViewModel;

        // Name and phone also go to every loan of the borrower; the borrower id stays the same.
        if (!Objects.equals(brDetails.getBorrowerName(), strBrName)) {
            viewModel.updateBorrowerName(strBrID, strBrName);
        }
        if (!Objects.equals(brDetails.getBorrowerContactNo(), strBrPhone)) {
            viewModel.updateBorrowerPhone(strBrID, strBrPhone);
        }
        // A stored null equals an empty field.
        if (!Objects.equals(AppUtils.Companion.nullToEmpty(brDetails.getBorrowerAddress()), strBrAddress)) {
            viewModel.updateBorrowerAddress(strBrID, strBrAddress);
        }
        if (!Objects.equals(AppUtils.Companion.nullToEmpty(brDetails.getBorrowerEmailId()), strBrEmail)) {
            viewModel.updateBorrowerEmail(strBrID, strBrEmail);
        }
        if (!Objects.equals(AppUtils.Companion.nullToEmpty(brDetails.getBorrowerPinCode()), strBrPinCode)) {
            viewModel.updateBorrowerPinCode(strBrID, strBrPinCode);
        }

        // The tag holds the picked URI as a string, set in onActivityResult. A null tag means no
        // new photo was picked.
        ImageView imageView = (CircleImageView) findCachedViewById(R.id.brImage);
        if (imageView.getTag() != null) {
            viewModel.uploadBorrowerImage(strBrID, Uri.parse(imageView.getTag().toString()));
        }

        CheckBox checkbox = (CheckBox) findCachedViewById(R.id.chkbox_is_kyc);
        boolean hadKyc = Boolean.TRUE.equals(brDetails.getBorrowerKycReq());
        ImageView docImageView = (ImageView) findCachedViewById(R.id.img_kyc_doc);
        if (checkbox.isChecked()) {
            if (docImageView.getTag() != null) {
                // A newly picked KYC image saves the whole KYC record, as when a borrower is
                // added.
                String formattedDate = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
                viewModel.updateBorrowerKyc(strBrID, strKYC_Type, strKYC_ID, Uri.parse(docImageView.getTag().toString()), Boolean.TRUE, "Active", formattedDate);
            } else if (hadKyc) {
                if (!Objects.equals(brDetails.getBorrowerKycDocType(), strKYC_Type)) {
                    viewModel.updateKycDocType(strBrID, strKYC_Type);
                }
                if (!Objects.equals(brDetails.getBorrowerKycDocID(), strKYC_ID)) {
                    viewModel.updateKycDocId(strBrID, strKYC_ID);
                }
            }
        } else if (hadKyc) {
            // Unticking the box removes the borrower's KYC record.
            viewModel.removeBorrowerKyc(strBrID);
        }
        this.dismiss();
    }

    private final void setupListeners() {
        ((CircleImageView) findCachedViewById(R.id.brImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerEditDialog.this.launchImagePicker(512, 101);
            }
        });
        ((ImageView) findCachedViewById(R.id.img_kyc_doc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerEditDialog.this.openKycImage();
            }
        });
        ((CheckBox) findCachedViewById(R.id.chkbox_is_kyc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CheckBox kycCheckBox = (CheckBox) BorrowerEditDialog.this.findCachedViewById(R.id.chkbox_is_kyc);
                BorrowerEditDialog.this.applyKycVisibility(kycCheckBox.isChecked());
            }
        });
        ((MaterialButton) findCachedViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerEditDialog.this.saveBorrowerChanges();
            }
        });
        ((Toolbar) findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem it) {
                // The toolbar save item and the save button run the same save path.
                BorrowerEditDialog.this.saveBorrowerChanges();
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
                // The dialog fills the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findCachedViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerEditDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
        toolbar.setTitle("Edit Borrower");
        toolbar.inflateMenu(R.menu.save_menu);
        // The fields are filled before the dropdown gets its adapter, see setupDocTypeDropdown.
        populateFields();
        setupDocTypeDropdown();
        setupListeners();
    }

    public final void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // "BORROWER" is a required argument; creating this dialog without it throws here.
        BorrowerDetails borrower = bundle != null ? (BorrowerDetails) bundle.getParcelable("BORROWER") : null;
        this.brDetails = Objects.requireNonNull(borrower);
        // The theme gives the full-screen look.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same form as AddBorrowerDialog, filled with the stored borrower.
        this.rootView = inflater.inflate(R.layout.df_borrower_edit, container);
        // The view model is scoped to this fragment, so it goes away with the dialog.
        this.borrowerViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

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
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View fragmentView = this.getView();
            if (fragmentView == null) {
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
            if (resultCode == ImagePicker.RESULT_ERROR) {
                String error = ImagePicker.Companion.getError(data);
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            Uri borrowerUri = data != null ? data.getData() : null;
            ImageView imageView = (CircleImageView) findCachedViewById(R.id.brImage);
            imageView.setImageURI(borrowerUri);
            // The tag is what saveBorrowerChanges reads back.
            imageView.setTag(String.valueOf(borrowerUri));
        } else if (requestCode == 102) {
            Uri kycUri = data != null ? data.getData() : null;
            ImageView imageView = (ImageView) findCachedViewById(R.id.img_kyc_doc);
            imageView.setImageURI(kycUri);
            imageView.setTag(String.valueOf(kycUri));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views of a destroyed view tree are not handed out again if the view is recreated.
        this.clearViewCache();
    }
}
