// Stand-in for com.google.firebase.storage.StorageTask (firebase-storage is not served): a storage
// operation whose result continues into other tasks; continuations run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> {
    private final Task<ResultT> task;

    StorageTask(Task<ResultT> task) {
        this.task = task;
    }

    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return task.continueWithTask(TaskExecutors.MAIN_THREAD, continuation);
    }

    /** A null executor runs the continuation on the main thread. */
    public <R> Task<R> continueWithTask(Executor executor, Continuation<ResultT, Task<R>> continuation) {
        return task.continueWithTask(executor != null ? executor : TaskExecutors.MAIN_THREAD, continuation);
    }
}
