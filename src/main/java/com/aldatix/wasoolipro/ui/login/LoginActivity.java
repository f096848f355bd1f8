/*
 * Phone-number sign-in screen that walks the user from entering a name and number, through a
 * one-time code, to a stored user record and the main screen. The login button validates the form
 * and builds the full number, and sendOtp hands it to PhoneAuthProvider; the shared callbacks
 * either sign in directly when the device verifies itself or store the verification id and resend
 * token for the code-entry step. Both the typed code and auto-verification go through
 * signInWithCredential, whose success runs setupUser to read or create the Firestore user document
 * before opening MainActivity. Two layout clusters, toggled by showLoginInfo and showOtpInfo,
 * decide which step is visible, and two counters cap failed sign-ins and resends. initCallbacks
 * must run in onCreate before any send, because both send paths pass the callbacks field.
 */
package com.aldatix.wasoolipro.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hbb20.CountryCodePicker;
import com.wajahatkarim3.easyvalidation.core.Validator;
import com.wajahatkarim3.easyvalidation.core.view_ktx.EditTextKtxKt;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.aldatix.wasoolipro.utils.AppUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class LoginActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Armed by the first back press and cleared by a delayed task after 2000 ms; while it is true,
    * the next back press leaves the screen.
    */
   private boolean exit;
   /**
    * Set by onCodeSent; the verify button passes whatever is stored here, so it is still empty if
    * no code has been sent yet.
    */
   private String verificationId = "";
   /**
    * Filled by validateInputs as country code plus trimmed number, then reused unchanged by
    * resend.
    */
   private String phoneNumber = "";
   private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
   private FirebaseAuth auth;
   /**
    * Null until the first onCodeSent; resendOtp attaches it only when it is present.
    */
   private PhoneAuthProvider.ForceResendingToken resendToken;
   /**
    * Resend taps since the last reset; onClick allows three and resets on the fourth.
    */
   private Integer resendCount = 0;
   /**
    * Consecutive failed sign-ins; reset to 0 once it reaches three.
    */
   private Integer failedAttempts = 0;
   private boolean isSigningIn;
   /**
    * Lazily created map from view id to view, filled by findCachedView.
    */
   private HashMap viewCache;

   /**
    * Shows the overlay, then starts verification; every result comes back through the shared
    * callbacks rather than a return value.
    */
   private final void sendOtp(String phone) {
      this.setProgressBar(View.VISIBLE, this.getString(R.string.sending_code));
      PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(this.auth);
      builder.setPhoneNumber(phone);
      // After 10 seconds without automatic code retrieval, onCodeAutoRetrievalTimeOut fires and
      // switches the screen to manual code entry.
      builder.setTimeout(10L, TimeUnit.SECONDS);
      builder.setActivity(this);
      builder.setCallbacks(this.callbacks);
      PhoneAuthOptions options = builder.build();
      PhoneAuthProvider.verifyPhoneNumber(options);
   }

   /**
    * The typed code and the stored verification id become a credential that takes the same sign-in
    * path as auto-verification.
    */
   private final void verifyOtp(String verificationId, String otp) {
      this.setProgressBar(View.VISIBLE, this.getString(R.string.logging_in));
      PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
      this.signInWithCredential(credential);
   }

   /**
    * Same request as sendOtp, but with the resend token when one is known, so the provider treats
    * it as a resend for that number.
    */
   private final void resendOtp(String phone, PhoneAuthProvider.ForceResendingToken token) {
      this.setProgressBar(View.VISIBLE, this.getString(R.string.sending_code));
      PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(this.auth);
      builder.setPhoneNumber(phone);
      // The 2-second timeout brings the code-entry cluster back almost immediately through
      // onCodeAutoRetrievalTimeOut.
      builder.setTimeout(2L, TimeUnit.SECONDS);
      builder.setActivity(this);
      builder.setCallbacks(this.callbacks);
      if (token != null) {
         builder.setForceResendingToken(token);
      }

      PhoneAuthOptions options = builder.build();
      PhoneAuthProvider.verifyPhoneNumber(options);
   }

   /**
    * A single overlay serves every step; callers hide it by passing GONE with an empty message.
    */
   private final void setProgressBar(int visibility, String message) {
      View progressLayout = this.findCachedView(R.id.llProgressBar);
      progressLayout.setVisibility(visibility);
      TextView progressText = (TextView)this.findCachedView(R.id.pbText);
      progressText.setText(message);
   }

   /**
    * Finishing removes the login screen, so back from the main screen does not return here.
    */
   private final void openMainActivity() {
      this.startActivity(new Intent(this, MainActivity.class));
      this.finish();
   }

   private final void signInWithCredential(PhoneAuthCredential credential) {
      // The listener is bound to this activity, so it is not delivered after the activity has
      // stopped.
      this.auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
         @Override
         public final void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
               LoginActivity.this.setupUser();
            } else {
               LoginActivity.this.setProgressBar(View.GONE, "");
               LoginActivity activity = LoginActivity.this;
               Integer attempts = activity.failedAttempts;
               activity.failedAttempts = attempts != null ? Integer.valueOf(attempts + 1) : null;
               Integer updatedAttempts = LoginActivity.this.failedAttempts;
               // Example: on the third failure the counter goes 2 to 3, so the user is sent back
               // to the number step with the counter at 0; the first two failures keep them on
               // code entry.
               if (updatedAttempts >= 3) {
                  LoginActivity.this.showLoginInfo();
                  LoginActivity.this.failedAttempts = 0;
                  Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.max_login), Toast.LENGTH_SHORT).show();
               } else {
                  LoginActivity.this.showOtpInfo();
                  // Only a rejected code marks the code field; other failures show just the toast.
                  if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                     EditText otpText = (EditText)LoginActivity.this.findCachedView(R.id.TextUserOtp);
                     otpText.setError(LoginActivity.this.getString(R.string.invalid_code));
                  }

                  Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.failed_sign_in), Toast.LENGTH_SHORT).show();
               }
            }

         }
      });
   }

   /**
    * Builds a UserDetails record from the form, then writes it only if no document exists yet for
    * this user.
    */
   private final void setupUser() {
      this.setProgressBar(View.VISIBLE, "Setting Up...");
      // One timestamp is shared, so lastSeen, createdAt and registeredAt are equal on a new
      // record, and an existing user's lastSeen gets the same value.
      final String timestamp = AppUtils.Companion.getCurrentTimestamp();
      String lastSeen = timestamp;
      String createdAt = timestamp;
      String registeredAt = timestamp;
      FirebaseFirestore db = FirebaseFirestore.getInstance();
      // The document key comes from AppUtils.getCurrentUserName, not from the form.
      String userId = AppUtils.Companion.getCurrentUserName();
      EditText nameText = (EditText)this.findCachedView(R.id.txt_user_name);
      String userName = nameText.getText().toString();
      String countryName = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryName();
      String countryCodeName = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryNameCode();
      String countryCode = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryCodeWithPlus();
      EditText numberText = (EditText)this.findCachedView(R.id.txt_user_number);
      // The number is stored as typed, without the country code, which goes in its own countryCode
      // field.
      String userPhone = String.valueOf(numberText.getText());
      String gpsCountryName = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryNameCode();
      String nameCodeForCurrency = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryNameCode();
      // Currency name and symbol are both derived from the picker's country name code.
      String currencyName = AppUtils.Companion.getCurrencyName(nameCodeForCurrency);
      String nameCodeForSymbol = ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).getSelectedCountryNameCode();
      String currencySymbol = AppUtils.Companion.getCurrencySymbol(nameCodeForSymbol);
      // The trailing fields are written out with their defaults
      final UserDetails user = new UserDetails(userId, userName, null, lastSeen, null, registeredAt, createdAt, countryName, countryCodeName, countryCode, "", "", userPhone, "", "EN", "English", gpsCountryName, currencyName, currencySymbol, null, false, false, 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null, "Trial", null, false, null, true);
      // The subscription end date is set to the current timestamp, reformatted by AppUtils.
      user.setSubsEndDate(AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp()));
      FirebaseMessaging messaging = FirebaseMessaging.getInstance();
      // The token is set on this same user object whenever the fetch succeeds; nothing here waits
      // for it before writing.
      messaging.getToken().addOnCompleteListener(new FcmTokenListener(user));
      final DocumentReference docRef = db.collection("users").document(userId);
      // A failed read or write takes the overlay down and says so, so sign-in can be tried again.
      final OnFailureListener setupFailed = new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            LoginActivity.this.setProgressBar(View.GONE, "");
            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.failed_sign_in), Toast.LENGTH_SHORT).show();
         }
      };
      // Reading first keeps an existing user's record: only lastSeen changes, while a missing
      // document gets the full new record.
      docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
         @Override
         public final void onSuccess(DocumentSnapshot document) {
            if (document.exists()) {
               // The update is not awaited; the main screen opens at once and this activity
               // finishes with the overlay still up.
               docRef.update("lastSeen", timestamp);
               LoginActivity.this.openMainActivity();
            } else {
               // Merge keeps any fields already present on the document rather than replacing it.
               docRef.set(user, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                  @Override
                  public final void onSuccess(Void unused) {
                     LoginActivity.this.setProgressBar(View.GONE, "");
                     LoginActivity.this.openMainActivity();
                  }
               }).addOnFailureListener(setupFailed);
            }

         }
      }).addOnFailureListener(setupFailed);
   }

   private final void showLoginInfo() {
      LinearLayout loginCluster = (LinearLayout)this.findCachedView(R.id.login_info_cluster);
      loginCluster.setVisibility(View.VISIBLE);
      LinearLayout otpCluster = (LinearLayout)this.findCachedView(R.id.otp_info_cluster);
      otpCluster.setVisibility(View.GONE);
   }

   /**
    * Also clears the previous code and its error so each visit to code entry starts blank.
    */
   private final void showOtpInfo() {
      LinearLayout loginCluster = (LinearLayout)this.findCachedView(R.id.login_info_cluster);
      loginCluster.setVisibility(View.GONE);
      LinearLayout otpCluster = (LinearLayout)this.findCachedView(R.id.otp_info_cluster);
      otpCluster.setVisibility(View.VISIBLE);
      ((EditText)this.findCachedView(R.id.TextUserOtp)).setText("");
      EditText otpText = (EditText)this.findCachedView(R.id.TextUserOtp);
      otpText.setError(null);
   }

   private final void initCallbacks() {
      this.callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
         @Override
         public void onVerificationCompleted(PhoneAuthCredential credential) {
            LoginActivity.this.isSigningIn = false;
            LoginActivity.this.signInWithCredential(credential);
            LoginActivity activity = LoginActivity.this;
            // The completion listener runs later on the main thread, so the overlay set after the
            // call still shows while sign-in is pending.
            activity.setProgressBar(View.VISIBLE, activity.getString(R.string.sign_in));
         }

         @Override
         public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            LoginActivity.this.verificationId = verificationId;
            LoginActivity.this.resendToken = token;
            LoginActivity activity = LoginActivity.this;
            activity.setProgressBar(View.VISIBLE, activity.getString(R.string.authorizing));
         }

         @Override
         public void onVerificationFailed(FirebaseException e) {
            LoginActivity.this.isSigningIn = false;
            LoginActivity.this.setProgressBar(View.GONE, "");
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
               EditText numberText = (EditText)LoginActivity.this.findCachedView(R.id.txt_user_number);
               numberText.setError(LoginActivity.this.getString(R.string.invalid_phone));
            } else if (e instanceof FirebaseTooManyRequestsException) {
               Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), LoginActivity.this.getString(R.string.quota_exceeded), Snackbar.LENGTH_SHORT).show();
            }

            LoginActivity.this.showLoginInfo();
         }

         @Override
         public void onCodeAutoRetrievalTimeOut(String verificationId) {
            super.onCodeAutoRetrievalTimeOut(verificationId);
            LoginActivity.this.setProgressBar(View.GONE, "");
            LoginActivity.this.showOtpInfo();
         }
      };
   }

   /**
    * Four views route to onClick; the link view opens the AppLinks URL with a view intent instead.
    */
   private final void initClickListeners() {
      ((MaterialButton)this.findCachedView(R.id.btn_login)).setOnClickListener(this);
      ((MaterialButton)this.findCachedView(R.id.btn_verify_otp)).setOnClickListener(this);
      ((TextView)this.findCachedView(R.id.btn_resend_otp)).setOnClickListener(this);
      ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).setOnClickListener(this);
      ((TextView)this.findCachedView(R.id.btn_open_link)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppLinks.Companion.getLinkUrl()));
            LoginActivity.this.startActivity(intent);
         }
      });
   }

   /**
    * Builds phoneNumber as a side effect before any check, so it is updated even when validation
    * fails.
    */
   private final boolean validateInputs() {
      StringBuilder builder = new StringBuilder();
      CountryCodePicker countryPicker = (CountryCodePicker)this.findCachedView(R.id.countryPicker);
      StringBuilder withCountryCode = builder.append(countryPicker.getSelectedCountryCodeWithPlus());
      EditText numberText = (EditText)this.findCachedView(R.id.txt_user_number);
      String number = numberText.getText().toString();
      int startIndex = 0;
      int endIndex = number.length() - 1;
      boolean startFound = false;

      // Strip characters up to and including the space from both ends
      while (startIndex <= endIndex) {
         // Characters up to the space, control characters included, count as blank. Example: "
         // 98765 43210 " becomes "98765 43210"; the inner space stays.
         boolean isSpace = number.charAt(startFound ? endIndex : startIndex) <= ' ';
         if (!startFound) {
            if (!isSpace) {
               startFound = true;
            } else {
               startIndex++;
            }
         } else {
            if (!isSpace) {
               break;
            }

            endIndex--;
         }
      }

      this.phoneNumber = withCountryCode.append(number.subSequence(startIndex, endIndex + 1).toString()).toString();
      // A mutable holder lets the error callbacks clear the flag from inside their lambdas.
      final Ref.BooleanRef isValid = new Ref.BooleanRef();
      isValid.element = true;
      EditText nameText = (EditText)this.findCachedView(R.id.txt_user_name);
      Validator nameValidator = EditTextKtxKt.validator(nameText);
      nameValidator.nonEmpty();
      nameValidator.noNumbers();
      nameValidator.minLength(3);
      nameValidator.maxLength(25);
      // Runs when check finds a broken rule: empty, containing digits, or outside 3 to 25
      // characters.
      nameValidator.addErrorCallback(error -> {
         EditText field = (EditText)LoginActivity.this.findCachedView(R.id.txt_user_name);
         field.setError(error);
         ((EditText)LoginActivity.this.findCachedView(R.id.txt_user_name)).requestFocus();
         isValid.element = false;
         return Unit.INSTANCE;
      });
      nameValidator.check();
      // The number is checked only after the name passes, so at most one field gets an error and
      // focus.
      if (!isValid.element) {
         return isValid.element;
      } else {
         EditText phoneText = (EditText)this.findCachedView(R.id.txt_user_number);
         Validator numberValidator = EditTextKtxKt.validator(phoneText);
         // Checks the raw field text, not the trimmed phoneNumber, for a valid number of 8 to 15
         // characters.
         numberValidator.validNumber();
         numberValidator.minLength(8);
         numberValidator.maxLength(15);
         numberValidator.addErrorCallback(error -> {
            EditText field = (EditText)LoginActivity.this.findCachedView(R.id.txt_user_number);
            field.setError(error);
            ((EditText)LoginActivity.this.findCachedView(R.id.txt_user_number)).requestFocus();
            isValid.element = false;
            return Unit.INSTANCE;
         });
         numberValidator.check();
         return isValid.element;
      }
   }

   /**
    * Any view found here is looked up only once; a missing view is looked up again each call,
    * since a stored null reads the same as an absent entry.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_login);
      if (savedInstanceState != null) {
         this.onRestoreInstanceState(savedInstanceState);
      }

      this.auth = FirebaseAuth.getInstance();
      this.initClickListeners();
      // The callbacks must exist before the first send or resend, which pass this field to the
      // provider.
      this.initCallbacks();
      ((CountryCodePicker)this.findCachedView(R.id.countryPicker)).setCountryForNameCode(AppUtils.Companion.getSimCountryCode(this));
   }

   @Override
   public void onClick(View view) {
      // Only login, resend and verify fall through to hiding the keyboard; the other cases return
      // early.
      switch(view.getId()) {
      case R.id.btn_login:
         if (!validateInputs()) {
            return;
         }

         sendOtp(this.phoneNumber);
         break;
      case R.id.btn_resend_otp: {
         Integer count = this.resendCount;
         this.resendCount = count != null ? Integer.valueOf(count + 1) : null;
         // Example: the fourth tap makes the count 4, so the toast shows, the number step returns
         // and the count resets; taps one to three resend.
         if (this.resendCount > 3) {
            Toast.makeText(this, this.getString(R.string.max_resending), Toast.LENGTH_LONG).show();
            this.showLoginInfo();
            this.resendCount = 0;
            break;
         }

         this.resendOtp(this.phoneNumber, this.resendToken);
         break;
      }
      case R.id.btn_verify_otp: {
         EditText otpText = (EditText)this.findCachedView(R.id.TextUserOtp);
         String otp = otpText.getText().toString();
         // An empty code is flagged on the field and no verification request is made.
         if (TextUtils.isEmpty(otp)) {
            otpText = (EditText)this.findCachedView(R.id.TextUserOtp);
            otpText.setError(this.getString(R.string.empty_error));
            return;
         }

         this.verifyOtp(this.verificationId, otp);
         break;
      }
      // Changing country clears the number so it is not kept under a different country code.
      case R.id.countryPicker:
         ((EditText)this.findCachedView(R.id.txt_user_number)).setText("");
         return;
      default:
         return;
      }

      CommonUtils.hideKeyboard(this, view);
   }

   @Override
   public void onBackPressed() {
      // Every back press first returns to the number step; leaving needs a second press within two
      // seconds.
      this.showLoginInfo();
      if (this.exit) {
         super.onBackPressed();
      } else {
         this.exit = true;
         Toast.makeText(this, this.getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
         (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
               LoginActivity.this.exit = false;
            }
         }, 2000L);
      }
   }
}
