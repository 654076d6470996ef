// Stand-in for Google Play services' TaskCompletionSource: makes a Task and sets its outcome.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> mTask = new Task<>();

    public Task<TResult> getTask() {
        return mTask;
    }

    /**
     * Throws IllegalStateException when the task is already complete.
     */
    public void setResult(TResult result) {
        mTask.setResult(result);
    }

    /**
     * Throws IllegalStateException when the task is already complete.
     */
    public void setException(Exception e) {
        mTask.setException(e);
    }
}
