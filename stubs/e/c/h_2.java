// Stand-in for RxJava 2's Observable under the obfuscated name e.c.h_2 that momo's ApiService
// returns: a plain one-shot observable of one Retrofit call. ObservableCallAdapterFactory (next to
// it) makes Retrofit return it; the caller subscribes with an Observer and gets the result or the
// error on the main looper.
package e.c;

import android.os.Handler;
import android.os.Looper;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class h_2<T> {

    /**
     * Receives the outcome of one subscription: either onNext with the body of a successful
     * (2xx) response, or onError with the failure (an HttpException for a non-2xx answer).
     */
    public interface Observer<T> {
        void onNext(T value);

        void onError(Throwable e);
    }

    private final Call<T> call;

    public h_2(Call<T> call) {
        this.call = call;
    }

    /**
     * Runs the call in the background (each subscription runs a fresh copy of the call) and
     * delivers the outcome on the main looper.
     */
    public void subscribe(final Observer<? super T> observer) {
        call.clone().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                deliver(observer, response, null);
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                deliver(observer, null, t);
            }
        });
    }

    private void deliver(final Observer<? super T> observer, final Response<T> response, final Throwable failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    observer.onError(failure);
                } else if (!response.isSuccessful()) {
                    observer.onError(new HttpException(response));
                } else if (response.body() == null) {
                    observer.onError(new NullPointerException("response body is null (HTTP " + response.code() + ")"));
                } else {
                    observer.onNext(response.body());
                }
            }
        });
    }
}
