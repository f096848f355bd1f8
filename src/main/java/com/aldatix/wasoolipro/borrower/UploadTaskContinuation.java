package com.aldatix.wasoolipro.borrower;

import android.net.Uri;

import com.google.firebase.storage.i0;
import com.google.firebase.storage.j_2;

import d.c.a.b.m.c_2;
import d.c.a.b.m.l;

/**
 * Runs after the upload task. It rethrows the task's exception, or continues with the task from
 * imageRef.v().
 */
final class UploadTaskContinuation<TResult, TContinuationResult> implements c_2<i0.b_2, l<Uri>> {
    final j_2 imageRef;

    UploadTaskContinuation(j_2 imageRef) {
        this.imageRef = imageRef;
    }

    @Override
    public final l<Uri> a(l<i0.b_2> task) {
        // A failed task that has no exception falls through and still continues.
        if (!task.r()) {
            Exception exception = task.m();
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
        return imageRef.v();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
