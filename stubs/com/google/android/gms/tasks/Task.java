// Stand-in for Google Play services' Task: the outcome of some work, either a result or a
// failure. Listeners run when the outcome is set, or at once when it already is, on the
// thread that sets it or adds them.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * The failure, or null while the task is pending or when it succeeded.
     */
    public synchronized Exception getException() {
        return mException;
    }

    /**
     * Throws IllegalStateException while pending, and a RuntimeException whose cause is the
     * failure when the task failed.
     */
    public synchronized TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            throw new FailedTaskException(mException);
        }
        return mResult;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!mComplete) {
                mListeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            Exception e = task.getException();
            if (e != null) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * The returned task gets the continuation's value, or fails with what it throws. A
     * continuation that calls getResult() on a failed task passes that failure on as is.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            TContinuationResult value;
            try {
                value = continuation.then(task);
            } catch (Exception e) {
                source.setException(unwrap(e));
                return;
            }
            source.setResult(value);
        });
        return source.getTask();
    }

    /**
     * The returned task completes as the task returned by the continuation does.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            Task<TContinuationResult> next;
            try {
                next = continuation.then(task);
            } catch (Exception e) {
                source.setException(unwrap(e));
                return;
            }
            if (next == null) {
                source.setException(new NullPointerException("Continuation returned a null Task"));
                return;
            }
            next.addOnCompleteListener(done -> {
                if (done.isSuccessful()) {
                    source.setResult(done.getResult());
                } else {
                    source.setException(done.getException());
                }
            });
        });
        return source.getTask();
    }

    void setResult(TResult result) {
        complete(result, null);
    }

    void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("A failed task needs an exception");
        }
        complete(null, e);
    }

    private void complete(TResult result, Exception e) {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = e;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
    }

    private static Exception unwrap(Exception e) {
        if (e instanceof FailedTaskException) {
            return (Exception) e.getCause();
        }
        return e;
    }

    /**
     * Thrown by getResult() on a failed task; its cause is the failure.
     */
    private static final class FailedTaskException extends RuntimeException {
        FailedTaskException(Exception cause) {
            super(cause);
        }
    }
}
