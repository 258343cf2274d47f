/*
 * Turns a parameter map into a URL-encoded form body and hands it, with the POST method, to a new
 * HttpTask that runs against the given URL and reports to the callback.
 */
package link.enjoy.global.base.util.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one form request per call on an HttpTask.
 */
public class HttpRequest {

    public void post(Context context, String url, Map<String, String> params, HttpRequestCallBack callBack) {
        new HttpTask(context, encode(params), HttpTask.HTTP_METHOD_POST, callBack).execute(url);
    }

    /**
     * key=value pairs joined with "&", each part URL-encoded; null values are left out.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator is added only before the second and later kept pairs, so a skipped
                // null leaves no stray "&": {a=1, b=null, c="x y"} gives "a=1&c=x+y", in the map's
                // iteration order.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
