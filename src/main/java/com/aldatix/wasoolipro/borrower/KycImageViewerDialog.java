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

/**
 * Full-screen viewer for a borrower's KYC image. The arguments must hold a String "ID", or
 * onCreate throws.
 */
public final class KycImageViewerDialog extends DialogFragment {
  private BorrowerDetails brDetails;
  private String borrowerId;
  private LoanViewModel borrowerViewModel;
  private View rootView;
  private HashMap viewCache;

  /**
   * Needs brDetails, which is set by the observer before each call.
   */
  private final void loadKycImage() {
    Picasso picasso = Picasso.get();
    picasso.load(this.brDetails.getBorrowerKycDocImg()).into((ImageView) findCachedView(R.id.kyc_image));
  }

  private final void pickImage() {
    ImagePicker.Builder picker = ImagePicker.Companion.with(this);
    picker.crop();
    picker.maxResultSize(1260, 1260);
    picker.compress(1024);
    Activity activity = getActivity();
    // In the app's external cache, as the other image pickers save
    picker.saveDir(new File(requireContext().getExternalCacheDir(), String.valueOf(activity != null ? activity.getCacheDir() : null)));
    picker.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
    picker.start(102);
  }

  private final void setupToolbar() {
    ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        KycImageViewerDialog.this.dismiss();
      }
    });
    ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public final boolean onMenuItemClick(MenuItem menuItem) {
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
      // -1 is MATCH_PARENT in both directions. This is done in onStart because the dialog window
      // exists only by then.
      window.setLayout(-1, -1);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
    toolbar.setTitle("KYC Document");
    ((Toolbar) findCachedView(R.id.toolbar)).inflateMenu(R.menu.edit_menu);
    LoanViewModel loanViewModel = this.borrowerViewModel;
    // Every non-null update replaces brDetails and reloads the image. Updates stop with the view
    // lifecycle.
    loanViewModel.getBorrower(this.borrowerId).observe(getViewLifecycleOwner(), new Observer<BorrowerDetails>() {
      @Override
      public final void onChanged(BorrowerDetails details) {
        if (details != null) {
          KycImageViewerDialog.this.brDetails = details;
          KycImageViewerDialog.this.loadKycImage();
        }
      }
    });
    setupToolbar();
  }

  public void clearViewCache() {
    HashMap hashMap = this.viewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  // Looks a view up by id once and keeps it for later calls.
  public View findCachedView(int i) {
    View findViewById;
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    HashMap hashMap = this.viewCache;
    View view = hashMap != null ? (View) hashMap.get(Integer.valueOf(i)) : null;
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      findViewById = rootView.findViewById(i);
      hashMap = this.viewCache;
      if (hashMap != null) {
        hashMap.put(Integer.valueOf(i), findViewById);
      }
    } else {
      findViewById = view;
    }
    return findViewById;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // -1 is Activity.RESULT_OK. The picked image is shown at once, before the upload finishes.
    if (resultCode == -1) {
      Uri data = intent != null ? intent.getData() : null;
      ((ImageView) findCachedView(R.id.kyc_image)).setImageURI(data);
      LoanViewModel loanViewModel = this.borrowerViewModel;
      StorageReference imageFileRef = loanViewModel.getKycImageRef(this.borrowerId);
      // Throws if an OK result has no data URI. The image view has already been given null by
      // then.
      Objects.requireNonNull(data);
      UploadTask uploadTask = imageFileRef.putFile(data);
      // Once uploaded, store the download URL and delete the local copy.
      uploadTask.continueWithTask(new UploadTaskContinuation<>(imageFileRef)).addOnCompleteListener(new OnCompleteListener<Uri>() {
        @Override
        public final void onComplete(Task<Uri> task) {
          // Only a successful task updates the record. A failure puts the stored image back and
          // says so while the dialog is open.
          if (task.isSuccessful()) {
            LoanViewModel viewModel = KycImageViewerDialog.this.borrowerViewModel;
            // Uses the ID from the loaded brDetails, not the borrowerId argument, and throws if
            // brDetails was never loaded.
            String borrowerID = Objects.requireNonNull(KycImageViewerDialog.this.brDetails.getBorrowerID());
            viewModel.updateKycImage(borrowerID, task.getResult().toString());
            // The local file is removed only if the URI has a path and that file exists.
            String path = Objects.requireNonNull(data.getPath());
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
    } else if (resultCode == 64) {
      // A duration of 0 is Toast.LENGTH_SHORT.
      Toast.makeText(requireContext(), ImagePicker.Companion.getError(intent), 0).show();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    String string = null;
    super.onCreate(bundle);
    Bundle arguments = getArguments();
    if (arguments != null) {
      string = arguments.getString("ID");
    }
    this.borrowerId = Objects.requireNonNull(string);
    // 0 is STYLE_NORMAL. The style must be set before the dialog is created, hence onCreate.
    setStyle(0, R.style.AppTheme_FullScreenDialog);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate = layoutInflater.inflate(R.layout.df_image_viewer, viewGroup);
    this.rootView = inflate;
    // Scoped to this fragment and created before onViewCreated reads it.
    this.borrowerViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }
}
