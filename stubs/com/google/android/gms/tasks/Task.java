// Stand-in for Play services Tasks (com.google.android.gms.tasks.Task): only what momo calls. The
// other stand-ins complete a task through setResult/setException. Listeners are always called on
// the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /** For the stand-ins: completes the task with a result. */
    public void setResult(TResult value) {
        finish(value, null);
    }

    /** For the stand-ins: completes the task with a failure. */
    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(TResult value, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) {
            post(r);
        }
    }

    /** Runs the listener call on the main looper once the task is complete. */
    protected void whenComplete(Runnable call) {
        synchronized (lock) {
            if (!complete) {
                waiting.add(call);
                return;
            }
        }
        post(call);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Listeners tied to an activity are dropped once that activity is finishing or gone. */
    protected static boolean isGone(Activity activity) {
        // The real Task drops activity-scoped listeners at that activity's onStop; here a stopped
        // but live activity still gets them.
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    /** Complete, not failed. */
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /** The failure, or null. */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    /** Throws the failure if it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (!isComplete()) {
            throw new IllegalStateException("Task is not yet complete");
        }
        Exception error = getException();
        if (error != null) {
            if (exceptionType.isInstance(error)) {
                throw exceptionType.cast(error);
            }
            throw new RuntimeExecutionException(error);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isGone(activity)) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isGone(activity) && getException() != null) {
                    listener.onFailure(getException());
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener((Activity) null, listener);
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isGone(activity) && isSuccessful()) {
                    listener.onSuccess(getResult());
                }
            }
        });
        return this;
    }
}
