/*
 * Shows a borrower's KYC document image full screen and lets the user replace it. onCreate reads
 * the required "ID" argument and sets the full-screen style. onCreateView inflates the layout and
 * gets the view model, and onViewCreated observes the borrower record, loading its image with
 * Picasso on each update. The toolbar menu starts the image picker, and onActivityResult shows the
 * picked image at once and uploads it. UploadTaskContinuation then fetches the download URL, which
 * is written to the record before the local file is deleted. View lookups use an id cache that is
 * cleared when the view is destroyed.
 */
package com.aldatix.wasoolipro.borrower;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.squareup.picasso.Picasso;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public final class KycImageViewerDialog extends DialogFragment {
  /**
   * Latest record from the observer; both loadKycImage and a successful upload read it.
   */
  private BorrowerDetails brDetails;
  /**
   * Read from the "ID" argument in onCreate and used to load the record and name its storage
   * reference.
   */
  private String borrowerId;
  /**
   * Created in onCreateView, so onViewCreated and onActivityResult can rely on it.
   */
  private LoanViewModel borrowerViewModel;
  private View rootView;
  private HashMap viewCache;

  /**
   * Loading the stored image URL replaces whatever the view shows, which is how a failed upload
   * restores the saved image.
   */
  private final void loadKycImage() {
    Picasso picasso = Picasso.get();
    picasso.load(this.brDetails.getBorrowerKycDocImg()).into((ImageView) findCachedView(R.id.kyc_image));
  }

  private final void pickImage() {
    // Allows cropping, caps the result at 1260 by 1260 pixels with compression, and limits the
    // gallery to PNG and JPEG files.
    ImagePicker.Builder picker = ImagePicker.Companion.with(this);
    picker.crop();
    picker.maxResultSize(1260, 1260);
    picker.compress(1024);
    Activity activity = getActivity();
    // In the app's external cache, as the other image pickers save
    picker.saveDir(new File(requireContext().getExternalCacheDir(), String.valueOf(activity != null ? activity.getCacheDir() : null)));
    picker.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
    // Request code 102; onActivityResult acts on the result code alone.
    picker.start(102);
  }

  private final void setupToolbar() {
    ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The navigation icon closes the dialog.
        KycImageViewerDialog.this.dismiss();
      }
    });
    ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public final boolean onMenuItemClick(MenuItem menuItem) {
        // Any menu item opens the picker, and returning true marks the click handled.
        KycImageViewerDialog.this.pickImage();
        return true;
      }
    });
  }

  @Override
  public void onStart() {
    Window window;
    super.onStart();
    Dialog dialog = getDialog();
    if (!(dialog == null || (window = dialog.getWindow()) == null)) {
      // This is done in onStart because the dialog window exists only by then.
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
    // The title is set before the menu is inflated and the listeners are attached.
    toolbar.setTitle("KYC Document");
    ((Toolbar) findCachedView(R.id.toolbar)).inflateMenu(R.menu.edit_menu);
    this.borrowerViewModel.getBorrower(this.borrowerId).observe(getViewLifecycleOwner(), new Observer<BorrowerDetails>() {
      @Override
      public final void onChanged(BorrowerDetails details) {
        // Null updates are skipped; each non-null record replaces brDetails and reloads the image.
        if (details != null) {
          KycImageViewerDialog.this.brDetails = details;
          KycImageViewerDialog.this.loadKycImage();
        }
      }
    });
    // Runs after inflateMenu so the item listener covers the edit menu.
    setupToolbar();
  }

  /**
   * Empties the map but keeps it for later lookups.
   */
  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  // Looks a view up by id once and keeps it for later calls.
  public View findCachedView(int id) {
    View foundView;
    // The map is created on first use.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    HashMap cache = this.viewCache;
    View view = cache != null ? (View) cache.get(id) : null;
    if (view == null) {
      View fragmentView = getView();
      // With no view yet or any more, null is returned and nothing is cached.
      if (fragmentView == null) {
        return null;
      }
      foundView = fragmentView.findViewById(id);
      cache = this.viewCache;
      if (cache != null) {
        // A missing id stores null, so the next call searches the layout again.
        cache.put(id, foundView);
      }
    } else {
      foundView = view;
    }
    return foundView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // The picked image is shown at once, before the upload finishes.
    if (resultCode == Activity.RESULT_OK) {
      Uri imageUri = intent != null ? intent.getData() : null;
      ((ImageView) findCachedView(R.id.kyc_image)).setImageURI(imageUri);
      // The storage reference is named by the borrower id taken from the arguments.
      StorageReference imageFileRef = this.borrowerViewModel.getKycImageRef(this.borrowerId);
      Objects.requireNonNull(imageUri);
      UploadTask uploadTask = imageFileRef.putFile(imageUri);
      // Once uploaded, store the download URL and delete the local copy.
      uploadTask.continueWithTask(new UploadTaskContinuation<>(imageFileRef)).addOnCompleteListener(new OnCompleteListener<Uri>() {
        @Override
        public final void onComplete(Task<Uri> task) {
          // Only a successful task updates the record. A failure puts the stored image back and
          // says so while the dialog is open.
          if (task.isSuccessful()) {
            // Throws if the loaded record has no ID; the download URL is stored as a string.
            String borrowerID = Objects.requireNonNull(KycImageViewerDialog.this.brDetails.getBorrowerID());
            KycImageViewerDialog.this.borrowerViewModel.updateKycImage(borrowerID, task.getResult().toString());
            // Only the path part of the picked URI is used to find the local file, which is
            // deleted only if it exists there.
            String path = Objects.requireNonNull(imageUri.getPath());
            File file = new File(path);
            if (file.exists()) {
              file.delete();
            }
          } else if (isAdded()) {
            KycImageViewerDialog.this.loadKycImage();
            Toast.makeText(requireContext(), "KYC image upload failed", Toast.LENGTH_SHORT).show();
          }
        }
      });
    } else if (resultCode == ImagePicker.RESULT_ERROR) {
      // Shows the picker's own error text; any other result, such as a cancel, does nothing.
      Toast.makeText(requireContext(), ImagePicker.Companion.getError(intent), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    String idArgument = null;
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      idArgument = arguments.getString("ID");
    }
    // Throws if the "ID" argument is missing, since every load and upload needs it.
    this.borrowerId = Objects.requireNonNull(idArgument);
    // The style must be set before the dialog is created, hence onCreate.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates the image viewer layout into the container.
    View inflated = inflater.inflate(R.layout.df_image_viewer, container);
    this.rootView = inflated;
    // Scoped to this dialog, and made here so it exists before onViewCreated observes it.
    this.borrowerViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops views of the destroyed layout so a new one is looked up afresh.
    clearViewCache();
  }
}
