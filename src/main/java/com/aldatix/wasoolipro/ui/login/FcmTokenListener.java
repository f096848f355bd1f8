package com.aldatix.wasoolipro.ui.login;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.aldatix.wasoolipro.data.models.UserDetails;

// Stores the messaging token on the user once it has been fetched
final class FcmTokenListener implements OnCompleteListener<String> {
   /**
    * This is the same UserDetails instance that setupUser later writes to Firestore.
    */
   final UserDetails details;

   FcmTokenListener(UserDetails details) {
      this.details = details;
   }

   @Override
   public final void onComplete(Task<String> task) {
      // A failed fetch leaves the token unset on the user.
      if (task.isSuccessful()) {
         details.setFcmToken(task.getResult());
      }

   }
}
