// Stand-in for Play services Tasks' Task under its obfuscated name c.f.b.b.i.h_2: only what momo
// calls. Listeners are called on the main looper.
package c.f.b.b.i;

import android.app.Activity;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

public class h_2<TResult> extends Task<TResult> {

    /** getException() */
    public Exception a() {
        return getException();
    }

    /** getResult(Class): throws the failure if it is of the given type. */
    public <X extends Throwable> TResult a(Class<X> exceptionType) throws X {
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

    /** addOnCompleteListener(Activity, OnCompleteListener) */
    public h_2<TResult> a(final Activity activity, final c_2<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (!isGone(activity)) {
                    ((c_2<TResult>) listener).a(h_2.this);
                }
            }
        });
        return this;
    }

    /** addOnFailureListener(Activity, OnFailureListener) */
    public h_2<TResult> a(final Activity activity, final d_2 listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isGone(activity) && a() != null) {
                    listener.onFailure(a());
                }
            }
        });
        return this;
    }

    /** addOnSuccessListener(OnSuccessListener) */
    public h_2<TResult> a(e_2<? super TResult> listener) {
        return a((Activity) null, listener);
    }

    /** addOnSuccessListener(Activity, OnSuccessListener) */
    public h_2<TResult> a(final Activity activity, final e_2<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isGone(activity) && e()) {
                    listener.onSuccess(getResult());
                }
            }
        });
        return this;
    }
}
