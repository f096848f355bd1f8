// Stand-in for a Firebase Storage reference: a path in the local storage folder (see
// FirebaseStorage). putFile copies the file there; getDownloadUrl is the copy's file: URI.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    // Copies a content: or file: Uri, read through the app's ContentResolver
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        // The copy runs on the main thread, whereas Firebase Storage uploads on its own background
        // threads.
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = FirebaseStorage.applicationContext();
            File target = file(context);
            target.getParentFile().mkdirs();
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                source.setResult(new UploadTask.TaskSnapshot());
            } catch (IOException | RuntimeException e) {
                target.delete();
                source.setException(e);
            }
        });
        return new UploadTask(source.getTask());
    }

    // Fails while nothing has been uploaded to this path
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file(FirebaseStorage.applicationContext());
            if (file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                // Firebase Storage fails here with a StorageException for an object not found, not
                // a plain FirebaseException.
                source.setException(new FirebaseException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }

    private File file(Context context) {
        return new File(new File(context.getFilesDir(), "storage"), path);
    }
}
