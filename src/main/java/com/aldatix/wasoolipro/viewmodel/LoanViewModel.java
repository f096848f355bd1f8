package com.aldatix.wasoolipro.viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a0;
import androidx.lifecycle.t;

import com.google.firebase.crashlytics.c_2;
import com.google.firebase.firestore.e0;
import com.google.firebase.firestore.h_2;
import com.google.firebase.firestore.i_2;
import com.google.firebase.firestore.m;
import com.google.firebase.firestore.z;
import com.google.firebase.storage.b0;
import com.google.firebase.storage.i0;
import com.google.firebase.storage.j_2;
import com.aldatix.wasoolipro.remote.FirestoreRepository;
import com.aldatix.wasoolipro.remote.UserRepository;
import com.aldatix.wasoolipro.remote.UserStorage;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;

import d.c.a.b.m.f_2;
import d.c.a.b.m.g_2;
import d.c.a.b.m.l;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LoanViewModel extends a0 {
   /**
    * Days after today that still count as due; only isWithinGracePeriod reads it.
    */
   private final int graceDays = 7;
   private UserRepository userRepository = new UserRepository();
   /**
    * Each holder is created once per view model and shared by every call of its getter. After
    * getLoan is called for two ids, callbacks for both write into loanLive, and whichever fires
    * last wins.
    */
   private t<UserDetails> userDetailsLive = new t<>();
   private FirestoreRepository repository = new FirestoreRepository();
   private t<ArrayList<BorrowerDetails>> borrowersLive = new t<>();
   private t<BorrowerDetails> borrowerLive = new t<BorrowerDetails>();
   private t<ArrayList<LoanDetails>> loansLive = new t<>();
   private t<LoanDetails> loanLive = new t<LoanDetails>();
   private t<ArrayList<EmiDetails>> emisLive = new t<>();
   private t<ArrayList<TransactionDetails>> transactionsLive = new t<>();
   private UserStorage sessionRepository = new UserStorage();
   private final c_2 crashlytics;

   public LoanViewModel() {
      c_2 instance = c_2.a();
      this.crashlytics = instance;
   }

   // True when the due date is not later than today plus the grace period.
   private final boolean isWithinGracePeriod(String dueDate) {
      try {
         // The pattern and default locale must match how due dates were written. "MMM" month names
         // differ by locale, so a date saved under another locale fails to parse and throws.
         SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
         // An empty due date counts as not due. A null one throws NullPointerException here.
         if (dueDate.length() == 0) {
            return false;
         }
         AppUtils.Companion utils = AppUtils.Companion;
         // Formatting and reparsing today drops the time of day, so the comparison is by calendar
         // day.
         Date today = format.parse(utils.formatDate(utils.getCurrentDate()));
         Date due = format.parse(dueDate);
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(today);
         calendar.add(Calendar.DATE, graceDays);
         // The same round trip trims the limit to midnight. Example: the limit is today plus 7
         // days, so a due date 7 days ahead is included, 8 days ahead is not, and any past date is
         // included.
         Date limit = format.parse(format.format(calendar.getTime()));
         return due.compareTo(limit) <= 0;
      } catch (ParseException e) {
         // An unparseable due date escapes as the unchecked ParseException, out of the snapshot
         // callback.
         throw sneakyThrow(e);
      }
   }

   /**
    * Builds "Error while " + action + " " + entity, e.g. "Error while Remove Loan", and records
    * key with it. The key is "" for list reads.
    */
   private final void logError(String entity, String action, String key, Exception exception) {
      this.crashlytics.c("Error while " + action + " " + entity);
      this.crashlytics.d("Key", key);
   }

   private final void updateBorrowerImage(String borrowerId, String imageUrl) {
      repository.updateBorrowerImage(borrowerId, imageUrl).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower Image", "Update", borrowerId, e);
         }
      });
   }

   private final void updateLoanBorrowerImage(String borrowerId, String imageUrl) {
      // Loans keep their own copy of the borrower image URL, so each one is rewritten. There is
      // one request per loan and no batch, so some may succeed while others fail.
      repository.getBorrowerLoans(borrowerId).e(e0.CACHE).d(new f_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(l<com.google.firebase.firestore.a0> task) {
            if (task.r()) {
               for (z doc : task.n()) {
                  LoanDetails loan = (LoanDetails) doc.g(LoanDetails.class);
                  repository.updateLoanBorrowerImage(loan.getLoanId(), imageUrl).f(new g_2() {
                     @Override
                     public final void a(Exception e) {
                        // Per-loan failures are logged with the loan id; a failed query is logged
                        // with the borrower id.
                        logError("Loan - Borrower Image", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Loan - Borrower Image", "Update", borrowerId, task.m());
            }
         }
      });
   }

   private final void updateLoanBorrowerName(String borrowerId, String name) {
      // Same copy-to-every-loan pattern as for the image. It runs only after the borrower write
      // succeeded, see updateBorrowerName.
      repository.getLoansByBorrower(borrowerId).e(e0.CACHE).d(new f_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(l<com.google.firebase.firestore.a0> task) {
            if (task.r()) {
               for (z doc : task.n()) {
                  LoanDetails loan = (LoanDetails) doc.g(LoanDetails.class);
                  repository.updateLoanBorrowerName(loan.getLoanId(), name).f(new g_2() {
                     @Override
                     public final void a(Exception e) {
                        logError("Loan - Borrower Name", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Loan - Borrower Name", "Update", borrowerId, task.m());
            }
         }
      });
   }

   private final void updateLoanBorrowerPhone(String borrowerId, String phone) {
      // Same pattern as for the name, applied to the phone.
      repository.getLoansByBorrower(borrowerId).e(e0.CACHE).d(new f_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(l<com.google.firebase.firestore.a0> task) {
            if (task.r()) {
               for (z doc : task.n()) {
                  LoanDetails loan = (LoanDetails) doc.g(LoanDetails.class);
                  repository.updateLoanBorrowerPhone(loan.getLoanId(), phone).f(new g_2() {
                     @Override
                     public final void a(Exception e) {
                        logError("Loan - Borrower Phone", "Update", loan.getLoanId(), e);
                     }
                  });
               }
            } else {
               logError("Borrower Phone", "Update", borrowerId, task.m());
            }
         }
      });
   }

   /**
    * Uploads the KYC image, stores its download URL on the borrower, then deletes the local file.
    */
   private final void uploadKycImage(String borrowerId, Uri imageUri) {
      j_2 imageRef = getKycImageRef(borrowerId);
      b0 uploadTask = imageRef.C(imageUri);
      uploadTask.E(new d.c.a.b.m.c_2<i0.b_2, l<Uri>>() {
         @Override
         public final l<Uri> a(l<i0.b_2> task) {
            // A failure is logged, but imageRef.v() is still returned, so the following callback
            // decides whether a URL is stored.
            if (!task.r()) {
               logError("Borrower KYC Image", "Upload", borrowerId, task.m());
            }
            return imageRef.v();
         }
      }).d(new f_2<Uri>() {
         @Override
         public final void a(l<Uri> task) {
            if (task.r()) {
               updateKycImage(borrowerId, task.n().toString());
               // The local file is deleted once a URL is obtained, before the URL write is
               // confirmed. Callers must not pass a Uri to a file they still need. A path that
               // does not exist as a file is left alone.
               String path = imageUri.getPath();
               File file = new File(path);
               if (file.exists()) {
                  file.delete();
               }
            } else {
               // On this path the local file is kept.
               logError("Borrower KYC Image", "DownloadURL", borrowerId, task.m());
            }
         }
      });
   }

   /**
    * Removals are independent: a failed loan is logged and the rest still proceed.
    */
   private final void removeLoans(ArrayList<LoanDetails> loans) {
      for (LoanDetails loan : loans) {
         repository.removeLoan(loan).f(new g_2() {
            @Override
            public final void a(Exception e) {
               logError("Loan", "Remove", loan.getLoanId(), e);
            }
         });
      }
   }

   private final j_2 getImageRef(String borrowerId) {
      return sessionRepository.getBorrowerImageRef(borrowerId);
   }

   public final LiveData<ArrayList<BorrowerDetails>> getBorrowers() {
      // Each call passes a new callback to a(...), discards what it returns, and returns the same
      // borrowersLive.
      repository.getBorrowers().a(com.google.firebase.firestore.t.INCLUDE, new i_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(com.google.firebase.firestore.a0 snapshot, m error) {
            // On error, null replaces the list, so observers must handle null as well as an empty
            // list.
            if (error != null) {
               logError("Borrowers", "Get", "", error);
               borrowersLive.j(null);
               return;
            }
            ArrayList<BorrowerDetails> list = new ArrayList<>();
            for (z doc : snapshot) {
               list.add((BorrowerDetails) doc.g(BorrowerDetails.class));
            }
            // Ordered by BorrowerNameComparator and copied into a new ArrayList to match the
            // holder's type.
            borrowersLive.j(new ArrayList<>(g.m.h_2.p(list, new BorrowerNameComparator<>())));
         }
      });
      return borrowersLive;
   }

   // Unpaid EMIs falling due within the grace period, sorted by due date and EMI id.
   public final LiveData<ArrayList<EmiDetails>> getDueEmis() {
      repository.getLoansForEmis().a(com.google.firebase.firestore.t.INCLUDE, new i_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(com.google.firebase.firestore.a0 snapshot, m error) {
            if (error != null) {
               logError("Dashboard - Emi List", "Get", "", error);
               emisLive.j(null);
               return;
            }
            ArrayList<EmiDetails> list = new ArrayList<>();
            for (z doc : snapshot) {
               LoanDetails loan = (LoanDetails) doc.g(LoanDetails.class);
               for (EmiDetails emi : loan.getEmiList()) {
                  // Only EMIs whose flag is exactly false are kept. A null isPaid is skipped, not
                  // treated as unpaid.
                  if (Boolean.FALSE.equals(emi.isPaid())) {
                     if (isWithinGracePeriod(emi.getDueDate())) {
                        // Borrower phone, name and image are copied from the loan so each EMI row
                        // stands alone. These EMI objects are built fresh for each snapshot.
                        emi.setBorrowerPhone(loan.getBorrowerPhone());
                        emi.setBorrowerName(loan.getBorrowerName());
                        emi.setBorrowerImage(loan.getBorrowerImage());
                        list.add(emi);
                     }
                  }
               }
            }
            // Every EMI here passed isWithinGracePeriod, which drops empty dates and throws on
            // unparseable ones, so EmiDueDateKey only sees parseable dates. Pattern and locale
            // must stay identical to isWithinGracePeriod's.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            // Ordered by due date, with EMI id as the second key.
            emisLive.j(new ArrayList<>(g.m.h_2.p(list, g.n.a.b(new EmiDueDateKey(format), EmiIdKey.INSTANCE))));
         }
      });
      return emisLive;
   }

   public final j_2 getKycImageRef(String fileName) {
      return sessionRepository.getKycImageRef(fileName);
   }

   public final LiveData<LoanDetails> getLoan(String loanId) {
      repository.getLoan(loanId).a(com.google.firebase.firestore.t.INCLUDE, new i_2<h_2>() {
         @Override
         public final void a(h_2 snapshot, m error) {
            if (error != null) {
               logError("Loan Details", "Get", loanId, error);
               loanLive.j(null);
               return;
            }
            // A null snapshot yields null, the same value an error yields.
            loanLive.j(snapshot != null ? (LoanDetails) snapshot.g(LoanDetails.class) : null);
         }
      });
      return loanLive;
   }

   public final LiveData<ArrayList<LoanDetails>> getLoans(String borrowerId) {
      repository.getLoansByBorrower(borrowerId).a(com.google.firebase.firestore.t.INCLUDE, new i_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(com.google.firebase.firestore.a0 snapshot, m error) {
            if (error != null) {
               logError("Loan List", "Get", borrowerId, error);
               loansLive.j(null);
               return;
            }
            ArrayList<LoanDetails> list = new ArrayList<>();
            for (z doc : snapshot) {
               list.add((LoanDetails) doc.g(LoanDetails.class));
            }
            // Ordered by LoanStatusComparator, that is, status descending.
            loansLive.j(new ArrayList<>(g.m.h_2.p(list, new LoanStatusComparator<>())));
         }
      });
      return loansLive;
   }

   private MutableLiveData<ArrayList<LoanDetails>> allLoansLive = new MutableLiveData<>();

   // Every loan of the user, in snapshot order, whatever its status; the reports filter it.
   public final LiveData<ArrayList<LoanDetails>> getAllLoans() {
      repository.getLoansRef().addSnapshotListener(MetadataChanges.INCLUDE, new EventListener<QuerySnapshot>() {
         @Override
         public final void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
               logError("All Loans", "Get", "", error);
               allLoansLive.setValue(null);
               return;
            }
            ArrayList<LoanDetails> list = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
               list.add((LoanDetails) doc.toObject(LoanDetails.class));
            }
            allLoansLive.setValue(list);
         }
      });
      return allLoansLive;
   }

   public final LiveData<ArrayList<TransactionDetails>> getTransactions() {
      repository.getLoansForTransactions().a(com.google.firebase.firestore.t.INCLUDE, new i_2<com.google.firebase.firestore.a0>() {
         @Override
         public final void a(com.google.firebase.firestore.a0 snapshot, m error) {
            ArrayList<TransactionDetails> list;
            // On error, null is passed on without logging.
            if (error != null) {
               list = null;
            } else {
               list = new ArrayList<>();
               for (z doc : snapshot) {
                  LoanDetails loan = (LoanDetails) doc.g(LoanDetails.class);
                  // Transactions keep snapshot and list order; they are not sorted. Borrower image
                  // and name are copied from the parent loan.
                  for (TransactionDetails transaction : loan.getTransList()) {
                     transaction.setBorrowerImage(loan.getBorrowerImage());
                     transaction.setBorrowerNm(loan.getBorrowerName());
                     list.add(transaction);
                  }
               }
            }
            transactionsLive.j(list);
         }
      });
      return transactionsLive;
   }

   public final LiveData<UserDetails> getUserDetails() {
      userRepository.getUserDetails().a(com.google.firebase.firestore.t.INCLUDE, new i_2<h_2>() {
         @Override
         public final void a(h_2 snapshot, m error) {
            if (error != null) {
               logError("User Details", "Get", "", error);
               userDetailsLive.j(null);
               return;
            }
            userDetailsLive.j(snapshot != null ? (UserDetails) snapshot.g(UserDetails.class) : null);
         }
      });
      return userDetailsLive;
   }

   public final j_2 getFileRef(String fileName) {
      return sessionRepository.getFileRef(fileName);
   }

   public final void removeBorrowerKyc(String borrowerId) {
      repository.removeBorrowerKyc(borrowerId).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower Full KYC", "Remove", borrowerId, e);
         }
      });
   }

   public final void updateRecord(String id, String value) {
      repository.updateRecord(id, value);
   }

   public final void updateRecordField(String id, String value) {
      repository.updateRecordField(id, value);
   }

   public final void updateBorrowerName(String borrowerId, String name) {
      repository.updateBorrowerName(borrowerId, name).d(new f_2<Void>() {
         @Override
         public final void a(l<Void> task) {
            // Loans are updated only after the borrower write succeeds. If it fails, loans keep
            // the old name.
            if (task.r()) {
               updateLoanBorrowerName(borrowerId, name);
            } else {
               logError("Borrower Name", "Update", borrowerId, task.m());
            }
         }
      });
   }

   public final void updateBorrowerPhone(String borrowerId, String phone) {
      repository.updateBorrowerPhone(borrowerId, phone).d(new f_2<Void>() {
         @Override
         public final void a(l<Void> task) {
            // As with the name, loans change only after the borrower write succeeds.
            if (task.r()) {
               updateLoanBorrowerPhone(borrowerId, phone);
            } else {
               logError("Borrower Phone", "Update", borrowerId, task.m());
            }
         }
      });
   }

   public final void updateRecordValue(String id, String value) {
      repository.updateRecordValue(id, value);
   }

   public final void updateBorrowerCount(Integer count) {
      userRepository.updateBorrowerCount(count).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("FinAgg Borrower Count", "Update", String.valueOf(count), e);
         }
      });
   }

   // Adds the new loan's amounts to the borrower's totals, rounded to two decimals.
   public final void updateBorrowerLoanTotals(BorrowerDetails brDetails, LoanDetails loanDetails) {
      // All four borrower totals must be non-null. A null total formats as "null", and parseDouble
      // then throws NumberFormatException before anything is written.
      Double loanAmt = brDetails.getLoanAmt();
      Double totalLoanAmt;
      if (loanAmt != null) {
         totalLoanAmt = loanAmt + loanDetails.getLoanAmount();
      } else {
         totalLoanAmt = null;
      }
      // Locale.US forces a '.' separator so parseDouble accepts the text. %.2f rounds half up,
      // e.g. 1000.5 + 0.125 = 1000.625 becomes 1000.63.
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
         // The remaining total grows by the loan's pending amount, not by its full amount.
         totalRemainingAmt = remainingAmt + loanDetails.getPendingAmt();
      }
      double remainingAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalRemainingAmt));

      // Sends the new totals computed above for this borrower.
      repository.updateBorrowerLoanTotals(brDetails.getBorrowerID(), loanAmount, interestAmount, recoveryAmount, remainingAmount).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower - Loan Add", "Update", brDetails.getBorrowerID(), e);
         }
      });
   }

   public final void updateBorrowerPendingAmount(String borrowerId, Double firstAmount, Double secondAmount, Double thirdAmount) {
      repository.updateBorrowerPendingAmount(borrowerId, firstAmount, secondAmount, thirdAmount).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower - Pend Amt", "Update", borrowerId, e);
         }
      });
   }

   public final void updateCurrency(String curName, String curCode, String curSymbol) {
      userRepository.updateCurrency(curName, curCode, curSymbol).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Currency", "Update", curCode, e);
         }
      });
   }

   public final void updateFirstView() {
      userRepository.updateFirstView().f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User First View", "Update", "", e);
         }
      });
   }

   public final void updateBorrowerKyc(String borrowerId, String docType, String docId, Uri kycImgUri, Boolean kycFlag, String extra, String otherExtra) {
      // The field write and the image upload start together and neither waits for the other. The
      // image URL is written later by uploadKycImage.
      repository.updateBorrowerKyc(borrowerId, docType, docId, kycFlag, extra, otherExtra).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower Full KYC ", "Update", borrowerId, e);
         }
      });
      uploadKycImage(borrowerId, kycImgUri);
   }

   public final void updateKycDocId(String borrowerId, String docId) {
      repository.updateKycDocId(borrowerId, docId).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower KYC DocID", "Update", borrowerId, e);
         }
      });
   }

   public final void updateKycDocType(String borrowerId, String docType) {
      repository.updateKycDocType(borrowerId, docType).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower KYC DocType", "Update", borrowerId, e);
         }
      });
   }

   public final void updateKycImage(String brId, String imageUrl) {
      repository.updateKycImage(brId, imageUrl).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower KYC Image", "Update", brId, e);
         }
      });
   }

   public final void updateLastSeen(String lastSeen) {
      userRepository.updateLastSeen(lastSeen).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Last Seen", "Update", lastSeen, e);
         }
      });
   }

   public final void updateLoanPendingAmount(String loanId, double firstAmount, double secondAmount, Double thirdAmount) {
      repository.updateLoanPendingAmount(loanId, firstAmount, secondAmount, thirdAmount).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Loan - Pend Amt", "Update", loanId, e);
         }
      });
   }

   // Saves the EMIs and closes the loan when all EMIs are paid or the status demands it.
   public final void updateLoanEmis(ArrayList<EmiDetails> emiDetailsArr, String status) {
      // emiDetailsArr must be non-empty, and all its EMIs must belong to the first one's loan,
      // whose id is used for the write and for any close.
      repository.updateLoanEmis(emiDetailsArr, emiDetailsArr.get(0).getLoanId()).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Loan EMI", "Update", emiDetailsArr.get(0).getLoanId(), e);
         }
      });
      Double noAmount = 0.0;
      // For "Unpaid", the loan is closed as "Paid" only when every EMI is paid; the loop stops at
      // the first unpaid one. Each isPaid must be non-null, since unboxing null throws.
      if ("Unpaid".equals(status)) {
         boolean allPaid = false;
         for (EmiDetails emi : emiDetailsArr) {
            Boolean paid = emi.isPaid();
            if (!paid) {
               allPaid = false;
               break;
            }
            allPaid = true;
         }
         if (allPaid) {
            // Issued without waiting for the EMI write, so it runs even if that write fails.
            repository.closeLoan(emiDetailsArr.get(0).getLoanId(), "", noAmount, "Paid").f(new g_2() {
               @Override
               public final void a(Exception e) {
                  logError("Loan - Paid", "Close", emiDetailsArr.get(0).getLoanId(), e);
               }
            });
         }
         return;
      }
      // "BadDebt" and "PreClosed" close the loan with that status whatever the EMIs say. Any other
      // status only saves the EMIs.
      if ("BadDebt".equals(status) || "PreClosed".equals(status)) {
         repository.closeLoan(emiDetailsArr.get(0).getLoanId(), "", noAmount, status).f(new g_2() {
            @Override
            public final void a(Exception e) {
               logError("Loan - " + status, String.valueOf(status), emiDetailsArr.get(0).getLoanId(), e);
            }
         });
      }
   }

   public final void updateLoanTransactions(ArrayList<TransactionDetails> transList, String loanId) {
      repository.updateLoanTransactions(transList, loanId).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Loan Transaction", "Update", loanId, e);
         }
      });
   }

   public final void updateLoanAdded(Integer count, Double firstAmount, Double secondAmount, Double thirdAmount) {
      userRepository.updateLoanAdded(count, firstAmount, secondAmount, thirdAmount).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("FinAgg Loan Added", "Update", String.valueOf(firstAmount), e);
         }
      });
   }

   public final void updateSubscription(String state, String purchaseToken, String purchaseJson) {
      userRepository.updateSubscription(state, purchaseToken, purchaseJson).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Subscription", "Update", "", e);
         }
      });
   }

   public final void updateSubscriptionTrial() {
      userRepository.updateSubscriptionTrial().f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Subscription Trial", "Update", "", e);
         }
      });
   }

   public final void updateUserDetails(String userName, String emailId, String address, String pinCode, String lastUpdated) {
      userRepository.updateUserDetails(userName, emailId, address, pinCode, lastUpdated).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Details", "Update", userName, e);
         }
      });
   }

   public final void updateUserImage(String userImage) {
      userRepository.updateUserImage(userImage).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("User Image", "Update", userImage, e);
         }
      });
   }

   public final void updateEmiPaid(Double firstAmount, Double secondAmount, Double thirdAmount, Double fourthAmount) {
      userRepository.updateEmiPaid(firstAmount, secondAmount, thirdAmount, fourthAmount).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("FinAgg EMI Paid", "Update", String.valueOf(firstAmount), e);
         }
      });
   }

   public final void uploadBorrowerImage(String brId, Uri imgUri) {
      j_2 imageRef = getImageRef(brId);
      b0 uploadTask = imageRef.C(imgUri);
      uploadTask.E(new d.c.a.b.m.c_2<i0.b_2, l<Uri>>() {
         @Override
         public final l<Uri> a(l<i0.b_2> task) {
            if (!task.r()) {
               logError("Borrower Image", "Upload", brId, task.m());
            }
            return imageRef.v();
         }
      }).d(new f_2<Uri>() {
         @Override
         public final void a(l<Uri> task) {
            if (task.r()) {
               // The URL goes to the borrower and to each of the borrower's loans; both writes
               // start together.
               String imageUrl = task.n().toString();
               updateBorrowerImage(brId, imageUrl);
               updateLoanBorrowerImage(brId, imageUrl);
               // As in uploadKycImage, the local file is deleted once a URL is obtained.
               String path = imgUri.getPath();
               File file = new File(path);
               if (file.exists()) {
                  file.delete();
               }
            } else {
               logError("Borrower Image", "Update", brId, task.m());
            }
         }
      });
   }

   public final void addBorrower(BorrowerDetails borrowerDetails) {
      repository.addBorrower(borrowerDetails).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Borrower", "Set", borrowerDetails.getBorrowerID(), e);
         }
      });
   }

   public final void addLoan(LoanDetails loanDetails) {
      repository.addLoan(loanDetails).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Loan", "Set", loanDetails.getLoanId(), e);
         }
      });
   }

   public final void removeBorrower(BorrowerDetails borrowerDetails, ArrayList<LoanDetails> loanDetails) {
      // Loan removals start first, one request each; removing the borrower does not wait for them.
      removeLoans(loanDetails);
      repository.removeBorrower(borrowerDetails);
   }

   public final void removeLoan(LoanDetails loanDetails) {
      repository.removeLoan(loanDetails).f(new g_2() {
         @Override
         public final void a(Exception e) {
            logError("Loan", "Remove", loanDetails.getLoanId(), e);
         }
      });
   }

   public final LiveData<BorrowerDetails> getBorrower(String borrowerId) {
      repository.getBorrower(borrowerId).a(com.google.firebase.firestore.t.INCLUDE, new i_2<h_2>() {
         @Override
         public final void a(h_2 snapshot, m error) {
            if (error != null) {
               logError("Borrower", "Get", borrowerId, error);
               borrowerLive.j(null);
               return;
            }
            borrowerLive.j(snapshot != null ? (BorrowerDetails) snapshot.g(BorrowerDetails.class) : null);
         }
      });
      return borrowerLive;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site and the cast is erased, so the original
      // exception is thrown unchanged with no throws clause. The return type only lets callers
      // write "throw".
      throw (T) thrown;
   }
}
