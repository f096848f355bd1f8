// Stand-in for Firebase Storage's upload task: the task of one StorageReference.putFile copy.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<UploadTask.TaskSnapshot> task) {
        super(task);
    }

    // The result of a finished upload
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
