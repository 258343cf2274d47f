// Stand-in for Retrofit's RxJava 2 call adapter (adapter-rxjava2's RxJava2CallAdapterFactory), made
// for the e.c.h_2 observable stand-in: lets ApiService methods return h_2<T>.
package e.c;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class ObservableCallAdapterFactory extends CallAdapter.Factory {

    public static ObservableCallAdapterFactory create() {
        return new ObservableCallAdapterFactory();
    }

    private ObservableCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != h_2.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("h_2 return type must be parameterized as h_2<Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, h_2<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public h_2<Object> adapt(Call<Object> call) {
                return new h_2<>(call);
            }
        };
    }
}
