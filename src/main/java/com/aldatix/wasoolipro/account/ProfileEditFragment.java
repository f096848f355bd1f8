/*
 * Edits the user's profile in a full-screen dialog. onCreate reads the required UserDetails from
 * the "PROFILE" argument, onCreateView gets a LoanViewModel scoped to this dialog, and
 * onViewCreated sets up the toolbar, fills the form with populateFields and attaches the
 * listeners. Tapping the photo launches the image picker, and onActivityResult previews the picked
 * image and records its URI as text in the image view's tag. Saving, from the button or the
 * toolbar menu, checks that the name is not empty, writes the text fields through one
 * updateUserDetails call when any of them differ, starts uploadProfileImage when the tag is set,
 * and dismisses without waiting for the upload.
 */
package com.aldatix.wasoolipro.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

/**
 * Full-screen dialog that edits the name, e-mail, address, pin code and photo of the UserDetails
 * passed under "PROFILE".
 */
public final class ProfileEditFragment extends DialogFragment {

    /**
     * Maps an Integer view id to its View; created lazily by findViewCached and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Non-null after onCreate; populateFields fills the form from it and saveProfile compares the
     * form against it.
     */
    private UserDetails userProfile;
    /**
     * Assigned in onCreateView; uploadProfileImage copies it into a local that its completion
     * callback uses.
     */
    private LoanViewModel userViewModel;
    private View rootView;

    // Reads a field; a missing EditText gives the text "null".
    private final String getFieldText(int id) {
        // The id must name a TextInputLayout, or the cast fails.
        TextInputLayout textInputLayout = (TextInputLayout) findViewCached(id);
        EditText editText = textInputLayout.getEditText();
        return String.valueOf(editText != null ? editText.getText() : null);
    }

    /**
     * A layout without an EditText is skipped, so nothing is written for it.
     */
    private final void setFieldText(int id, String text) {
        TextInputLayout textInputLayout = (TextInputLayout) findViewCached(id);
        EditText editText = textInputLayout.getEditText();
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * The four text fields are stored together when any of them changed; a newly picked photo is
     * uploaded on its own. The name must not be empty.
     */
    private final void saveProfile() {
        String name = getFieldText(R.id.txt_profile_name);
        String email = getFieldText(R.id.txt_profile_email);
        String address = getFieldText(R.id.txt_profile_address);
        String pinCode = getFieldText(R.id.txt_profile_pincode);
        // Only an exactly empty name stops the save; the error goes on the inner EditText, and the
        // dialog stays open with nothing written.
        if (name.equals("")) {
            EditText editText = ((TextInputLayout) findViewCached(R.id.txt_profile_name)).getEditText();
            if (editText != null) {
                editText.setError("Name required");
            }
            return;
        }
        UserDetails userDetails = this.userProfile;
        AppUtils.Companion helpers = AppUtils.Companion;
        // The name is compared as stored, while the other three go through nullToEmpty so that a
        // stored null and an empty field count as equal; changing only the pin code from "110001"
        // to "110002" still sends all four values with the current timestamp.
        if (!Objects.equals(userDetails.getName(), name)
                || !Objects.equals(helpers.nullToEmpty(userDetails.getEmailId()), email)
                || !Objects.equals(helpers.nullToEmpty(userDetails.getAddress()), address)
                || !Objects.equals(helpers.nullToEmpty(userDetails.getPinCode()), pinCode)) {
            this.userViewModel.updateUserDetails(name, email, address, pinCode, helpers.getCurrentTimestamp());
        }
        // The tag holds the picked URI as a string, set in onActivityResult.
        ImageView imageView = (CircleImageView) findViewCached(R.id.profile_edit_image);
        // A photo is uploaded only when one was picked while this dialog was open; dismiss follows
        // at once and does not wait for the upload.
        if (imageView.getTag() != null) {
            uploadProfileImage(Uri.parse(imageView.getTag().toString()));
        }
        dismiss();
    }

    /**
     * Uploads the photo under the user's id, stores its download URL as the profile image, then
     * deletes the local file, as the view model does for borrower photos. A failed upload or URL
     * request leaves the profile image unchanged.
     */
    private final void uploadProfileImage(Uri imageUri) {
        // The storage reference comes from the view model, keyed by the user id as text.
        final StorageReference imageRef = this.userViewModel.getFileRef(String.valueOf(this.userProfile.getUserId()));
        final LoanViewModel viewModel = this.userViewModel;
        UploadTask uploadTask = imageRef.putFile(imageUri);
        // The download URL is requested only once the upload task completes, and the listener
        // below sees the outcome of that URL request.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public final Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
                return imageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public final void onComplete(Task<Uri> task) {
                // Only on success are the URL stored and the local file removed.
                if (task.isSuccessful()) {
                    viewModel.updateUserImage(task.getResult().toString());
                    // The URI's path is used as a local file path, and the result of delete is
                    // ignored.
                    String path = imageUri.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }

    private final void launchProfileImagePicker() {
        // The request code 101 below must match onActivityResult.
        ImagePicker.Builder builder = ImagePicker.Companion.with(this);
        // The picked image is cropped, limited to 512 by 512 pixels and compressed with a limit of
        // 1024.
        builder.crop();
        builder.maxResultSize(512, 512);
        builder.compress(1024);
        Context context = requireContext();
        File externalCacheDir = context.getExternalCacheDir();
        Activity activity = getActivity();
        // The activity's cache directory path, as text, is used as a child name under the external
        // cache directory; with no activity that name is "null".
        String cacheDirName = String.valueOf(activity != null ? activity.getCacheDir() : null);
        builder.saveDir(new File(externalCacheDir, cacheDirName));
        // Gallery choices are limited to PNG and JPEG types.
        builder.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
        builder.start(101);
    }

    /**
     * Called from onViewCreated once the views exist, so every findViewCached lookup here finds
     * its view.
     */
    private final void setupListeners() {
        ((CircleImageView) findViewCached(R.id.profile_edit_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProfileEditFragment.this.launchProfileImagePicker();
            }
        });
        ((MaterialButton) findViewCached(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProfileEditFragment.this.saveProfile();
            }
        });
        ((Toolbar) findViewCached(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem it) {
                // Every item of the toolbar menu saves, and returning true marks the click as
                // handled.
                ProfileEditFragment.this.saveProfile();
                return true;
            }
        });
    }

    /**
     * Copies the stored values into the form. The photo is loaded only for a non-empty path.
     */
    private void populateFields() {
        UserDetails userDetails = this.userProfile;
        setFieldText(R.id.txt_profile_name, userDetails.getName());
        setFieldText(R.id.txt_profile_email, userDetails.getEmailId());
        setFieldText(R.id.txt_profile_address, userDetails.getAddress());
        setFieldText(R.id.txt_profile_pincode, userDetails.getPinCode());
        CharSequence imagePath = userDetails.getImagePath();
        // A null or empty path skips Picasso and keeps the picture the layout already shows.
        if (imagePath != null && imagePath.length() != 0) {
            Picasso.get().load(userDetails.getImagePath()).into((CircleImageView) findViewCached(R.id.profile_edit_image));
        }
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // Both the dialog and its window are checked for null before the window is made
        // full-screen.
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
                ProfileEditFragment.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        toolbar.setTitle("Edit Profile");
        ((Toolbar) findViewCached(R.id.toolbar)).inflateMenu(R.menu.save_menu);
        // The form is filled before the listeners are attached, so the stored values are on screen
        // before any save can run.
        populateFields();
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDetails profile;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, or without the key, profile stays null and requireNonNull throws
            // below.
            profile = (UserDetails) arguments.getParcelable("PROFILE");
        } else {
            profile = null;
        }
        // "PROFILE" is required; without it this throws, so later uses can assume a value.
        Objects.requireNonNull(profile);
        this.userProfile = profile;
        // The look comes from the full-screen theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_profile_edit, container);
        this.rootView = view;
        // Scoped to this dialog, like the settings dialog's view model.
        this.userViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked photo is shown at once and uploaded on save.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Storing the URI as text lets saveProfile parse it back with Uri.parse; a second pick
            // replaces the first.
            Uri imageUri = data != null ? data.getData() : null;
            ImageView imageView = (CircleImageView) findViewCached(R.id.profile_edit_image);
            imageView.setImageURI(imageUri);
            imageView.setTag(String.valueOf(imageUri));
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(requireContext(), ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views of the destroyed tree are not handed out again if the view is recreated.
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
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A view not found is stored as null, but a null entry reads as absent, so that id is
        // looked up again on the next call; with no view tree the method returns null and caches
        // nothing.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
