package com.aldatix.wasoolipro.borrower;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the upload task. It rethrows the task's exception, or continues with the task from
 * imageRef.getDownloadUrl().
 */
final class UploadTaskContinuation<TResult, TContinuationResult> implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final StorageReference imageRef;

    UploadTaskContinuation(StorageReference imageRef) {
        this.imageRef = imageRef;
    }

    @Override
    public final Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
        // A failed task that has no exception falls through and still continues.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
        return imageRef.getDownloadUrl();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
