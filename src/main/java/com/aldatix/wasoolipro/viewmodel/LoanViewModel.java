/*
 * Connects screens to Firestore and Firebase Storage for borrowers, loans, EMIs, transactions and
 * the user's profile. Getter methods attach real-time snapshot listeners that turn documents into
 * model objects and publish them through LiveData; update, add and remove methods start writes
 * through FirestoreRepository or UserRepository and report failures to Crashlytics where a
 * listener is attached. Listeners are kept in a map under one key per kind of data, so calling a
 * getter again replaces its earlier listener, and onCleared detaches them all. Borrower name,
 * phone and image edits are written to the borrower first and then copied into that borrower's
 * loans as read from the local cache. Image uploads chain the Storage upload, the download-URL
 * fetch, the Firestore update and deletion of the local file.
 */
package com.aldatix.wasoolipro.viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;
import com.aldatix.wasoolipro.remote.FirestoreRepository;
import com.aldatix.wasoolipro.remote.UserRepository;
import com.aldatix.wasoolipro.remote.UserStorage;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class LoanViewModel extends ViewModel {
   /**
    * Number of days ahead of today that a due date may lie and still count as due; a date 7 days
    * ahead passes, 8 days ahead does not.
    */
   private final int graceDays = 7;
   private UserRepository userRepository = new UserRepository();
   private MutableLiveData<UserDetails> userDetailsLive = new MutableLiveData<>();
   private FirestoreRepository repository = new FirestoreRepository();
   private MutableLiveData<ArrayList<BorrowerDetails>> borrowersLive = new MutableLiveData<>();
   private MutableLiveData<BorrowerDetails> borrowerLive = new MutableLiveData<BorrowerDetails>();
   private MutableLiveData<ArrayList<LoanDetails>> loansLive = new MutableLiveData<>();
   private MutableLiveData<LoanDetails> loanLive = new MutableLiveData<LoanDetails>();
   private MutableLiveData<ArrayList<EmiDetails>> emisLive = new MutableLiveData<>();
   private MutableLiveData<ArrayList<TransactionDetails>> transactionsLive = new MutableLiveData<>();
   private UserStorage userStorage = new UserStorage();
   /**
    * Taken once in the constructor and used by logError for every failure this class reports.
    */
   private final FirebaseCrashlytics crashlytics;

   // The snapshot listener behind each LiveData, kept so that it can be removed
   private final HashMap<String, ListenerRegistration> listeners = new HashMap<>();

   public LoanViewModel() {
      this.crashlytics = FirebaseCrashlytics.getInstance();
   }

   // A getter called again replaces its earlier listener, so listeners do not pile up
   private final void keepListener(String liveData, ListenerRegistration registration) {
      // Map.put hands back the registration stored earlier under the same key, or null on the
      // first call for that key.
      ListenerRegistration earlier = listeners.put(liveData, registration);
      if (earlier != null) {
         // Removing the older registration stops its callbacks, so only the newest listener writes
         // into the LiveData they share.
         earlier.remove();
      }
   }

   @Override
   protected void onCleared() {
      // Detaching every stored listener when the ViewModel is cleared stops Firestore callbacks
      // from setting LiveData that no observer can see any more.
      for (ListenerRegistration registration : listeners.values()) {
         registration.remove();
      }
      // Emptying the map drops the references to registrations that have already been removed.
      listeners.clear();
   }

   // True when the due date is not later than today plus the grace period.
   private final boolean isWithinGracePeriod(String dueDate) {
      try {
         // The pattern uses the device's default locale, so month abbreviations in stored dates
         // must match that language for parsing to succeed.
         SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
         // An empty due date counts as not due instead of reaching the parser and failing.
         if (dueDate.length() == 0) {
            return false;
         }
         AppUtils.Companion utils = AppUtils.Companion;
         // Today is obtained from AppUtils as a string and parsed with the same pattern, which
         // drops the time of day; that string must be in dd-MMM-yyyy form or a ParseException
         // follows.
         Date today = format.parse(utils.convertDateFormat(utils.getCurrentTimestamp()));
         Date due = format.parse(dueDate);
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(today);
         calendar.add(Calendar.DATE, graceDays);
         // Formatting the shifted date and parsing it back strips its time component, so a due
         // date equal to the limit compares as equal and is included.
         Date limit = format.parse(format.format(calendar.getTime()));
         // Only an upper bound is checked, so overdue dates pass as well; with a grace of 7, a
         // date 3 days ago or 7 days ahead gives true, one 8 days ahead gives false.
         return due.compareTo(limit) <= 0;
      } catch (ParseException e) {
         // The ParseException leaves unchecked and propagates out of the getDueEmis snapshot
         // callback that called this method.
         throw sneakyThrow(e);
      }
   }

   /**
    * Builds "Error while " + action + " " + entity, e.g. "Error while Remove Loan", and records
    * key and the exception with it. The key is "" for list reads.
    */
   private final void logError(String entity, String action, String key, Exception exception) {
      this.crashlytics.log("Error while " + action + " " + entity);
      // The custom key is stored once for the session, so each call overwrites "Key" and later
      // reports carry the value from the latest error.
      this.crashlytics.setCustomKey("Key", key);
      this.crashlytics.recordException(exception);
   }

   /**
    * Private and reached only from uploadBorrowerImage once a download URL exists; a failed write
    * is logged under the borrower id.
    */
   private final void updateBorrowerImage(String borrowerId, String imageUrl) {
      repository.updateBorrowerImage(borrowerId, imageUrl).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower Image", "Update", borrowerId, e);
         }
      });
   }

   /**
    * Copies the new image URL into each loan of the borrower; the query reads the local cache only
    * (Source.CACHE), so the loans changed are those held on the device.
    */
   private final void updateLoanBorrowerImage(String borrowerId, String imageUrl) {
      repository.queryLoansByBorrower(borrowerId).get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
         @Override
         public final void onComplete(Task<QuerySnapshot> task) {
            if (task.isSuccessful()) {
               // One write per loan, each with its own failure log keyed by that loan's id; a
               // failed cache query is logged under the borrower id instead.
               for (QueryDocumentSnapshot doc : task.getResult()) {
                  LoanDetails loan = doc.toObject(LoanDetails.class);
                  repository.updateLoanBorrowerImage(loan.getLoanId(), imageUrl).addOnFailureListener(new OnFailureListener() {
                     @Override
                     public final void onFailure(Exception e) {
                        logError("Loan - Borrower Image", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Loan - Borrower Image", "Update", borrowerId, task.getException());
            }
         }
      });
   }

   /**
    * Same cache-only fan-out as updateLoanBorrowerImage, here for the name; updateBorrowerName
    * calls it only after the borrower's own name write succeeds.
    */
   private final void updateLoanBorrowerName(String borrowerId, String name) {
      repository.queryLoansByBorrower(borrowerId).get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
         @Override
         public final void onComplete(Task<QuerySnapshot> task) {
            if (task.isSuccessful()) {
               for (QueryDocumentSnapshot doc : task.getResult()) {
                  LoanDetails loan = doc.toObject(LoanDetails.class);
                  repository.updateLoanBorrowerName(loan.getLoanId(), name).addOnFailureListener(new OnFailureListener() {
                     @Override
                     public final void onFailure(Exception e) {
                        logError("Loan - Borrower Name", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Loan - Borrower Name", "Update", borrowerId, task.getException());
            }
         }
      });
   }

   /**
    * Same cache-only fan-out for the phone number; a failed cache query here is logged as
    * "Borrower Phone", the same label updateBorrowerPhone uses for a failed borrower write.
    */
   private final void updateLoanBorrowerPhone(String borrowerId, String phone) {
      repository.queryLoansByBorrower(borrowerId).get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
         @Override
         public final void onComplete(Task<QuerySnapshot> task) {
            if (task.isSuccessful()) {
               for (QueryDocumentSnapshot doc : task.getResult()) {
                  LoanDetails loan = doc.toObject(LoanDetails.class);
                  repository.updateLoanBorrowerPhone(loan.getLoanId(), phone).addOnFailureListener(new OnFailureListener() {
                     @Override
                     public final void onFailure(Exception e) {
                        logError("Loan - Borrower Phone", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Borrower Phone", "Update", borrowerId, task.getException());
            }
         }
      });
   }

   /**
    * Uploads the KYC picture to the borrower's KYC storage location, then stores its download URL
    * through updateKycImage and deletes the local file.
    */
   private final void uploadKycImage(String borrowerId, Uri imageUri) {
      StorageReference imageRef = getKycImageRef(borrowerId);
      StorageTask uploadTask = imageRef.putFile(imageUri);
      uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
         @Override
         public final Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
            // A failure is logged, but imageRef.getDownloadUrl() is still returned, so the following
            // callback decides whether a URL is stored.
            if (!task.isSuccessful()) {
               logError("Borrower KYC Image", "Upload", borrowerId, task.getException());
            }
            return imageRef.getDownloadUrl();
         }
      }).addOnCompleteListener(new OnCompleteListener<Uri>() {
         @Override
         public final void onComplete(Task<Uri> task) {
            if (task.isSuccessful()) {
               // The local file is deleted as soon as the URL is known, without waiting for the
               // Firestore write started by updateKycImage; when no URL could be had, the file is
               // kept.
               updateKycImage(borrowerId, task.getResult().toString());
               // Deletion takes effect only when the Uri's path names a file on disk, as with a
               // file: Uri; otherwise exists() is false and nothing is removed.
               String path = imageUri.getPath();
               File file = new File(path);
               if (file.exists()) {
                  file.delete();
               }
            } else {
               logError("Borrower KYC Image", "DownloadURL", borrowerId, task.getException());
            }
         }
      });
   }

   /**
    * Starts one delete per loan without waiting for any of them; a failure is logged with that
    * loan's id and does not stop the other deletes.
    */
   private final void removeLoans(ArrayList<LoanDetails> loans) {
      for (LoanDetails loan : loans) {
         repository.deleteLoan(loan).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
               logError("Loan", "Remove", loan.getLoanId(), e);
            }
         });
      }
   }

   /**
    * Storage location of a borrower's profile picture, kept apart from the KYC document location
    * returned by getKycImageRef.
    */
   private final StorageReference getImageRef(String borrowerId) {
      return userStorage.borrowerImageRef(borrowerId);
   }

   public final LiveData<ArrayList<BorrowerDetails>> getBorrowers() {
      // Each call replaces the previous call's snapshot listener and returns the same
      // borrowersLive.
      keepListener("borrowers", repository.getBorrowersRef().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         // With MetadataChanges.INCLUDE the callback also runs for metadata-only changes, such as
         // a pending local write being confirmed by the server, and the list is rebuilt each time.
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            // On a listener error the LiveData is set to null, so observers must treat null as a
            // failed load, distinct from an empty list.
            if (error != null) {
               logError("Borrowers", "Get", "", error);
               borrowersLive.setValue(null);
               return;
            }
            ArrayList<BorrowerDetails> list = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
               list.add(doc.toObject(BorrowerDetails.class));
            }
            // Ordered by name ascending through BorrowerNameComparator; sortedWith returns a new
            // list, which is copied into an ArrayList to match the LiveData's type.
            borrowersLive.setValue(new ArrayList<>(CollectionsKt.sortedWith(list, new BorrowerNameComparator<>())));
         }
      }));
      return borrowersLive;
   }

   // Unpaid EMIs falling due within the grace period, sorted by due date and EMI id.
   public final LiveData<ArrayList<EmiDetails>> getDueEmis() {
      // Listens to the loans returned by queryUnpaidLoans and then filters the EMIs embedded in
      // each loan, rather than querying EMIs directly.
      keepListener("dueEmis", repository.queryUnpaidLoans().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("Dashboard - Emi List", "Get", "", error);
               emisLive.setValue(null);
               return;
            }
            ArrayList<EmiDetails> list = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
               LoanDetails loan = doc.toObject(LoanDetails.class);
               for (EmiDetails emi : loan.getEmiList()) {
                  // Boolean.FALSE.equals leaves out EMIs whose paid flag is null as well as those
                  // already paid.
                  if (Boolean.FALSE.equals(emi.isPaid())) {
                     if (isWithinGracePeriod(emi.getDueDate())) {
                        // Borrower phone, name and image are copied from the parent loan onto each
                        // EMI object so the list can show them without another read; only the
                        // deserialized objects change, not the stored documents.
                        emi.setBorrowerPhone(loan.getBorrowerPhone());
                        emi.setBorrowerName(loan.getBorrowerName());
                        emi.setBorrowerImage(loan.getBorrowerImage());
                        list.add(emi);
                     }
                  }
               }
            }
            // A new format is built on each event and handed to EmiDueDateKey, which parses every
            // due date with it during the sort.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            // compareBy orders by parsed due date first and by EMI id when due dates are equal, so
            // two EMIs due on the same day keep the same relative order on every refresh.
            emisLive.setValue(new ArrayList<>(CollectionsKt.sortedWith(list, ComparisonsKt.compareBy(new EmiDueDateKey(format), EmiIdKey.INSTANCE))));
         }
      }));
      return emisLive;
   }

   /**
    * uploadKycImage calls this with the borrower id, so the argument selects that borrower's KYC
    * document location in UserStorage.
    */
   public final StorageReference getKycImageRef(String fileName) {
      return userStorage.kycDocumentRef(fileName);
   }

   /**
    * One loan is followed at a time: asking for another id replaces the "loan" listener, and
    * loanLive then tracks the newly requested loan.
    */
   public final LiveData<LoanDetails> getLoan(String loanId) {
      keepListener("loan", repository.getLoanDoc(loanId).addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<DocumentSnapshot>() {
         @Override
         public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("Loan Details", "Get", loanId, error);
               loanLive.setValue(null);
               return;
            }
            // A null snapshot publishes null, as does a document that does not exist, for which
            // Firestore's toObject returns null.
            loanLive.setValue(snapshot != null ? snapshot.toObject(LoanDetails.class) : null);
         }
      }));
      return loanLive;
   }

   /**
    * Follows one borrower's loans at a time: a call for another borrower replaces the "loans"
    * listener.
    */
   public final LiveData<ArrayList<LoanDetails>> getLoans(String borrowerId) {
      keepListener("loans", repository.queryLoansByBorrower(borrowerId).addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("Loan List", "Get", borrowerId, error);
               loansLive.setValue(null);
               return;
            }
            ArrayList<LoanDetails> list = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
               list.add(doc.toObject(LoanDetails.class));
            }
            // Ordered by status descending through LoanStatusComparator; loans with equal status
            // keep their snapshot order, because Kotlin's sortedWith is stable.
            loansLive.setValue(new ArrayList<>(CollectionsKt.sortedWith(list, new LoanStatusComparator<>())));
         }
      }));
      return loansLive;
   }

   /**
    * Kept apart from loansLive so the unfiltered list and the list for one borrower can be
    * observed at the same time.
    */
   private MutableLiveData<ArrayList<LoanDetails>> allLoansLive = new MutableLiveData<>();

   // Every loan of the user, in snapshot order, whatever its status; the reports filter it.
   public final LiveData<ArrayList<LoanDetails>> getAllLoans() {
      // Listens to the whole loans collection with no filter, so the list grows with every loan
      // the user holds.
      keepListener("allLoans", repository.getLoansRef().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("All Loans", "Get", "", error);
               allLoansLive.setValue(null);
               return;
            }
            ArrayList<LoanDetails> list = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
               list.add(doc.toObject(LoanDetails.class));
            }
            // Published as built, without sorting, so the order is the snapshot's.
            allLoansLive.setValue(list);
         }
      }));
      return allLoansLive;
   }

   public final LiveData<ArrayList<TransactionDetails>> getTransactions() {
      // Reads the same loans collection as getAllLoans but under its own key, so both listeners
      // can be active together without replacing each other.
      keepListener("transactions", repository.getLoansRef().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            ArrayList<TransactionDetails> list;
            // An error here publishes null without a Crashlytics entry, unlike the other getters.
            if (error != null) {
               list = null;
            } else {
               list = new ArrayList<>();
               for (QueryDocumentSnapshot doc : snapshot) {
                  LoanDetails loan = doc.toObject(LoanDetails.class);
                  for (TransactionDetails transaction : loan.getTransList()) {
                     // Each transaction is stamped with its loan's borrower name and image, then
                     // all loans' transactions are flattened into one list in snapshot order.
                     transaction.setBorrowerImage(loan.getBorrowerImage());
                     transaction.setBorrowerNm(loan.getBorrowerName());
                     list.add(transaction);
                  }
               }
            }
            transactionsLive.setValue(list);
         }
      }));
      return transactionsLive;
   }

   public final LiveData<UserDetails> getUserDetails() {
      // Reads the signed-in user's document through UserRepository rather than
      // FirestoreRepository.
      keepListener("userDetails", userRepository.getUserDoc().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<DocumentSnapshot>() {
         @Override
         public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("User Details", "Get", "", error);
               userDetailsLive.setValue(null);
               return;
            }
            // A missing user document publishes null, the same value an error produces.
            userDetailsLive.setValue(snapshot != null ? snapshot.toObject(UserDetails.class) : null);
         }
      }));
      return userDetailsLive;
   }

   /**
    * Returns the profile-image location in UserStorage for the given name.
    */
   public final StorageReference getFileRef(String fileName) {
      return userStorage.profileImageRef(fileName);
   }

   public final void removeBorrowerKyc(String borrowerId) {
      // Clears the stored KYC fields only; the uploaded KYC image in Storage is not touched here.
      repository.clearBorrowerKyc(borrowerId).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower Full KYC", "Remove", borrowerId, e);
         }
      });
   }

   public final void updateBorrowerAddress(String borrowerId, String address) {
      // No listener is attached to this write, so a failure is not reported; the same holds for
      // updateBorrowerEmail and updateBorrowerPinCode.
      repository.updateBorrowerAddress(borrowerId, address);
   }

   public final void updateBorrowerEmail(String borrowerId, String email) {
      repository.updateBorrowerEmail(borrowerId, email);
   }

   public final void updateBorrowerName(String borrowerId, String name) {
      // The loan copies are rewritten only after the borrower document write succeeds, so a failed
      // borrower write leaves the loans' names unchanged.
      repository.updateBorrowerName(borrowerId, name).addOnCompleteListener(new OnCompleteListener<Void>() {
         @Override
         public final void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
               updateLoanBorrowerName(borrowerId, name);
            } else {
               logError("Borrower Name", "Update", borrowerId, task.getException());
            }
         }
      });
   }

   public final void updateBorrowerPhone(String borrowerId, String phone) {
      // Same two-step order as updateBorrowerName: the borrower's contact is written first, then
      // the phone is copied into each cached loan.
      repository.updateBorrowerContact(borrowerId, phone).addOnCompleteListener(new OnCompleteListener<Void>() {
         @Override
         public final void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
               updateLoanBorrowerPhone(borrowerId, phone);
            } else {
               logError("Borrower Phone", "Update", borrowerId, task.getException());
            }
         }
      });
   }

   public final void updateBorrowerPinCode(String borrowerId, String pinCode) {
      repository.updateBorrowerPinCode(borrowerId, pinCode);
   }

   public final void updateBorrowerCount(Integer count) {
      // The count is passed through unchanged and also serves as the Crashlytics key when the
      // write fails.
      userRepository.updateBorrowerCount(count).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("FinAgg Borrower Count", "Update", String.valueOf(count), e);
         }
      });
   }

   // Adds the new loan's amounts to the borrower's totals, rounded to two decimals.
   public final void updateBorrowerLoanTotals(BorrowerDetails brDetails, LoanDetails loanDetails) {
      Double loanAmt = brDetails.getLoanAmt();
      Double totalLoanAmt;
      if (loanAmt != null) {
         // A null existing total stays null; formatting null with %.2f yields the text "null",
         // which parseDouble rejects with NumberFormatException, so each of the four borrower
         // totals must be present.
         totalLoanAmt = loanAmt + loanDetails.getLoanAmount();
      } else {
         totalLoanAmt = null;
      }
      // Locale.US forces a dot as decimal separator so parseDouble can read the text back; 1000.0
      // + 125.456 = 1125.456 is formatted as "1125.46" and becomes 1125.46.
      double loanAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalLoanAmt));

      Double interestAmt = brDetails.getInterestAmt();
      Double totalInterestAmt;
      if (interestAmt != null) {
         totalInterestAmt = interestAmt + loanDetails.getLoanInterestAmt();
      } else {
         totalInterestAmt = null;
      }
      double interestAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalInterestAmt));

      Double recoveryAmt = brDetails.getRecoveryAmt();
      Double totalRecoveryAmt;
      if (recoveryAmt != null) {
         totalRecoveryAmt = recoveryAmt + loanDetails.getRecoveryAmt();
      } else {
         totalRecoveryAmt = null;
      }
      double recoveryAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalRecoveryAmt));

      Double remainingAmt = brDetails.getRemainingAmt();
      Double totalRemainingAmt = null;
      if (remainingAmt != null) {
         // The remaining total grows by the loan's pending amount, not by its principal.
         totalRemainingAmt = remainingAmt + loanDetails.getPendingAmt();
      }
      double remainingAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalRemainingAmt));

      // All four rounded totals go to the borrower in a single repository call, so either all are
      // written or the failure is logged once.
      repository.updateLoanAmountDetails(brDetails.getBorrowerID(), loanAmount, interestAmount, recoveryAmount, remainingAmount).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower - Loan Add", "Update", brDetails.getBorrowerID(), e);
         }
      });
   }

   public final void updateBorrowerPendingAmount(String borrowerId, Double remainingAmt, Double recoveredAmt, Double badDebtAmt) {
      // The three amounts are passed as given, with no rounding, unlike updateBorrowerLoanTotals.
      repository.updateRemainingAmounts(borrowerId, remainingAmt, recoveredAmt, badDebtAmt).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower - Pend Amt", "Update", borrowerId, e);
         }
      });
   }

   public final void updateCurrency(String curName, String curCode, String curSymbol) {
      userRepository.updateCurrency(curName, curCode, curSymbol).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Currency", "Update", curCode, e);
         }
      });
   }

   public final void updateFirstView() {
      // On failure the key is empty, since no id or value belongs to this write.
      userRepository.markFirstViewCalled().addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User First View", "Update", "", e);
         }
      });
   }

   public final void updateBorrowerKyc(String borrowerId, String docType, String docId, Uri kycImgUri, Boolean kycFlag, String kycStatus, String kycDate) {
      // The KYC field write and the image upload are started together; the upload neither waits
      // for nor depends on this write succeeding.
      repository.updateBorrowerKyc(borrowerId, docType, docId, kycFlag, kycStatus, kycDate).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower Full KYC ", "Update", borrowerId, e);
         }
      });
      // The upload runs independently and later stores the image URL through updateKycImage.
      uploadKycImage(borrowerId, kycImgUri);
   }

   public final void updateKycDocId(String borrowerId, String docId) {
      repository.updateBorrowerKycDocId(borrowerId, docId).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower KYC DocID", "Update", borrowerId, e);
         }
      });
   }

   public final void updateKycDocType(String borrowerId, String docType) {
      repository.updateBorrowerKycDocType(borrowerId, docType).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower KYC DocType", "Update", borrowerId, e);
         }
      });
   }

   public final void updateKycImage(String brId, String imageUrl) {
      repository.updateBorrowerKycDocImage(brId, imageUrl).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower KYC Image", "Update", brId, e);
         }
      });
   }

   public final void updateLastSeen(String lastSeen) {
      userRepository.updateLastSeen(lastSeen).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Last Seen", "Update", lastSeen, e);
         }
      });
   }

   public final void updateLoanPendingAmount(String loanId, double pendingAmt, double recoveredAmt, Double badDebtAmt) {
      // pendingAmt and recoveredAmt are primitives, so callers cannot pass null for them, while
      // badDebtAmt may be null.
      repository.updateLoanAmounts(loanId, pendingAmt, recoveredAmt, badDebtAmt).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Loan - Pend Amt", "Update", loanId, e);
         }
      });
   }

   // Saves the EMIs and closes the loan when all EMIs are paid or the status demands it.
   public final void updateLoanEmis(ArrayList<EmiDetails> emiDetailsArr, String status) {
      // Every write uses the first EMI's loan id, so the list must hold at least one EMI, all from
      // that loan; an empty list throws IndexOutOfBoundsException here.
      repository.updateLoanEmiList(emiDetailsArr, emiDetailsArr.get(0).getLoanId()).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Loan EMI", "Update", emiDetailsArr.get(0).getLoanId(), e);
         }
      });
      Double noAmount = 0.0;
      // With status "Unpaid" the loan is closed as "Paid" only when each EMI in the list is paid;
      // other statuses skip this check.
      if ("Unpaid".equals(status)) {
         boolean allPaid = false;
         for (EmiDetails emi : emiDetailsArr) {
            Boolean paid = emi.isPaid();
            // Unboxing a null paid flag throws NullPointerException, so each EMI must carry a
            // flag.
            if (!paid) {
               allPaid = false;
               break;
            }
            // allPaid ends true only if the loop finishes without a break; flags true, true, false
            // give false at the third EMI.
            allPaid = true;
         }
         if (allPaid) {
            // The status write starts without waiting for the EMI-list write above, so the two may
            // complete in either order.
            repository.updateLoanStatusAndEmi(emiDetailsArr.get(0).getLoanId(), "", noAmount, "Paid").addOnFailureListener(new OnFailureListener() {
               @Override
               public final void onFailure(Exception e) {
                  logError("Loan - Paid", "Close", emiDetailsArr.get(0).getLoanId(), e);
               }
            });
         }
         // Returning here keeps an "Unpaid" call away from the BadDebt and PreClosed branch below.
         return;
      }
      // BadDebt and PreClosed are written as the new status at once, whatever the EMIs' flags; any
      // other status only saves the EMI list.
      if ("BadDebt".equals(status) || "PreClosed".equals(status)) {
         repository.updateLoanStatusAndEmi(emiDetailsArr.get(0).getLoanId(), "", noAmount, status).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
               // The status serves as both entity suffix and action, giving a message such as
               // "Error while BadDebt Loan - BadDebt".
               logError("Loan - " + status, String.valueOf(status), emiDetailsArr.get(0).getLoanId(), e);
            }
         });
      }
   }

   public final void updateLoanTransactions(ArrayList<TransactionDetails> transList, String loanId) {
      repository.updateLoanTransactions(transList, loanId).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Loan Transaction", "Update", loanId, e);
         }
      });
   }

   public final void updateLoanAdded(Integer loanCount, Double loanAmt, Double interestAmt, Double recoveryAmt) {
      userRepository.updateLoanStats(loanCount, loanAmt, interestAmt, recoveryAmt).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            // The loan amount, not an id, goes into the Crashlytics key on failure.
            logError("FinAgg Loan Added", "Update", String.valueOf(loanAmt), e);
         }
      });
   }

   public final void updateSubscription(String state, String purchaseToken, String purchaseJson) {
      // The Crashlytics key is left empty here, so the purchase token and JSON are not attached to
      // the error report.
      userRepository.updateSubscription(state, purchaseToken, purchaseJson).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Subscription", "Update", "", e);
         }
      });
   }

   public final void updateSubscriptionTrial() {
      userRepository.setTrialSubscription().addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Subscription Trial", "Update", "", e);
         }
      });
   }

   public final void updateUserDetails(String userName, String emailId, String address, String pinCode, String lastUpdated) {
      userRepository.updateProfile(userName, emailId, address, pinCode, lastUpdated).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Details", "Update", userName, e);
         }
      });
   }

   public final void updateUserImage(String userImage) {
      userRepository.updateImagePath(userImage).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("User Image", "Update", userImage, e);
         }
      });
   }

   public final void updateEmiPaid(Double recoveredAmt, Double recoveredInt, Double profitAmt, Double badDebtAmt) {
      // The four amounts go to the user's aggregate statistics, and the recovered amount is used
      // as the Crashlytics key on failure.
      userRepository.updateRecoveryStats(recoveredAmt, recoveredInt, profitAmt, badDebtAmt).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("FinAgg EMI Paid", "Update", String.valueOf(recoveredAmt), e);
         }
      });
   }

   /**
    * Same chain as uploadKycImage for the profile picture, except the URL is written both to the
    * borrower document and, through the cache-only fan-out, to each of the borrower's cached
    * loans.
    */
   public final void uploadBorrowerImage(String brId, Uri imgUri) {
      StorageReference imageRef = getImageRef(brId);
      StorageTask uploadTask = imageRef.putFile(imgUri);
      uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
         @Override
         public final Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
            // An upload failure is logged as "Upload", but the download-URL fetch is still
            // attempted and decides what happens next.
            if (!task.isSuccessful()) {
               logError("Borrower Image", "Upload", brId, task.getException());
            }
            return imageRef.getDownloadUrl();
         }
      }).addOnCompleteListener(new OnCompleteListener<Uri>() {
         @Override
         public final void onComplete(Task<Uri> task) {
            if (task.isSuccessful()) {
               String imageUrl = task.getResult().toString();
               updateBorrowerImage(brId, imageUrl);
               updateLoanBorrowerImage(brId, imageUrl);
               String path = imgUri.getPath();
               File file = new File(path);
               if (file.exists()) {
                  file.delete();
               }
            } else {
               // A failed URL fetch is logged with the action "Update", where uploadKycImage uses
               // "DownloadURL".
               logError("Borrower Image", "Update", brId, task.getException());
            }
         }
      });
   }

   public final void addBorrower(BorrowerDetails borrowerDetails) {
      // On failure the borrower id from the object is logged, so it should be set before saving.
      repository.saveBorrower(borrowerDetails).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Borrower", "Set", borrowerDetails.getBorrowerID(), e);
         }
      });
   }

   public final void addLoan(LoanDetails loanDetails) {
      repository.saveLoan(loanDetails).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Loan", "Set", loanDetails.getLoanId(), e);
         }
      });
   }

   /**
    * Deletes only the loans the caller passes in, then the borrower; none of these is awaited, so
    * they can finish in any order, and no listener is attached to the borrower delete.
    */
   public final void removeBorrower(BorrowerDetails borrowerDetails, ArrayList<LoanDetails> loanDetails) {
      removeLoans(loanDetails);
      repository.deleteBorrower(borrowerDetails);
   }

   public final void removeLoan(LoanDetails loanDetails) {
      repository.deleteLoan(loanDetails).addOnFailureListener(new OnFailureListener() {
         @Override
         public final void onFailure(Exception e) {
            logError("Loan", "Remove", loanDetails.getLoanId(), e);
         }
      });
   }

   public final LiveData<BorrowerDetails> getBorrower(String borrowerId) {
      // One borrower is followed at a time: another id replaces the "borrower" listener, and
      // borrowerLive then tracks that borrower.
      keepListener("borrower", repository.getBorrowerDoc(borrowerId).addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<DocumentSnapshot>() {
         @Override
         public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("Borrower", "Get", borrowerId, error);
               borrowerLive.setValue(null);
               return;
            }
            borrowerLive.setValue(snapshot != null ? snapshot.toObject(BorrowerDetails.class) : null);
         }
      }));
      return borrowerLive;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the checked exception is thrown unchanged; the
      // RuntimeException return type lets callers write throw sneakyThrow(e) and satisfy the
      // compiler.
      throw (T) thrown;
   }
}
