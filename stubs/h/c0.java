// Stand-in for OkHttp's RequestBody under the obfuscated name h.c0 that momo's ApiService writes
// (@Body c0): a real okhttp3.RequestBody that hands on to the body it wraps, so Retrofit sends it as is.
package h;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class c0 extends RequestBody {

    private final RequestBody body;

    /**
     * Wraps a body built with OkHttp (for example a MultipartBody or RequestBody.create(...)).
     */
    public c0(RequestBody body) {
        if (body == null) {
            throw new NullPointerException("body == null");
        }
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
