/*
 * Runs one form-encoded HTTP request off the main thread and hands the outcome to an
 * HttpRequestCallBack on the main thread. doInBackground appends the Android ID to the parameter
 * string and calls getHttpUrlConn. That method puts the parameters in the URL for GET or in the
 * body for POST, returns the body on status 200, and otherwise leaves an error code and message in
 * fields. onPostExecute reports those fields when the body is empty. Otherwise it decodes the body
 * as a BaseResponse and routes it to onResponse or onError by its code. Since the state lives in
 * the instance, one task serves one request.
 */
package link.enjoy.global.base.util.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import link.enjoy.global.base.util.DeviceUtil;
import link.enjoy.global.base.util.LogUtil;

class HttpTask extends AsyncTask<String, Void, String> {

    /**
     * Both timeouts are in milliseconds: 15 000 ms for connecting and 15 000 ms for reading.
     */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;

    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";

    /**
     * Compared with equals against HTTP_METHOD_GET and HTTP_METHOD_POST. Any other value sends
     * neither query parameters nor a body.
     */
    private String requestMethod = "GET";
    private String params;
    private HttpRequestCallBack callBack;
    private Context context;

    public HttpTask(Context context, String params, String requestMethod, HttpRequestCallBack callBack) {
        this.params = params;
        this.requestMethod = requestMethod;
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * Same as the other constructor, except that context stays null, and doInBackground passes
     * that null to DeviceUtil.getAndroidId.
     */
    public HttpTask(String params, String requestMethod, HttpRequestCallBack callBack) {
        this.params = params;
        this.requestMethod = requestMethod;
        this.callBack = callBack;
    }

    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Performs the request synchronously and returns the body on HTTP 200. On any other status, or
     * on an IOException, it returns null with errorCode and errorMsg set for onPostExecute.
     */
    private String getHttpUrlConn(String url,String postParams) {
        HttpURLConnection httpsUrlConnection = null;
        try {
            if(this.requestMethod.equals(HTTP_METHOD_GET)){
                // The params join with "&" when the URL already has a query and with "?"
                // otherwise. For example, /p?a=1 with b=2 gives /p?a=1&b=2, while /p gives /p?b=2.
                url = url + (url.contains("?")?("&"+postParams):("?"+postParams));
            }
            // Stored so that onPostExecute can log which URL the response belongs to.
            this.url = url;
            LogUtil.net("EnjoyHttp-Url:",url);
            LogUtil.net("EnjoyHttp-Params:",postParams);
            httpsUrlConnection = getHttpUrlConnection(url);
            httpsUrlConnection.setRequestMethod(this.requestMethod);
            if(this.requestMethod.equals(HTTP_METHOD_POST)){
                // For POST the params are sent as a UTF-8 form body. doOutput is set only here, as
                // it would turn a GET into a POST.
                httpsUrlConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
                DataOutputStream wr = new DataOutputStream(httpsUrlConnection.getOutputStream());
                wr.write(postParams.getBytes("utf-8"));
                wr.flush();
                wr.close();
            }
            // getResponseCode() sends the request if it has not been sent yet, then blocks until
            // the status line arrives or the read timeout expires.
            int responseCode = httpsUrlConnection.getResponseCode();
            InputStream inputStream;
            // Only 200 counts as success; other 2xx codes such as 201 or 204 take the error
            // branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpsUrlConnection.getInputStream();
                return getResult(inputStream);
            } else {
                errorMsg = httpsUrlConnection.getResponseMessage();
                // When the error body is present and non-empty, a non-empty value found for
                // "detailMessage" replaces the HTTP status message. A JSONException thrown here keeps
                // the status message.
                InputStream errorStream = httpsUrlConnection.getErrorStream();
                String errorBody = errorStream == null ? null : getResult(errorStream);
                if(!TextUtils.isEmpty(errorBody)){
                    try {
                        JSONObject jsonObject = new JSONObject(errorBody);
                        String msg = jsonObject.getString("detailMessage");
                        if (!TextUtils.isEmpty(msg)) {
                            errorMsg = msg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The numeric status is kept as text, for example "404".
                errorCode = String.valueOf(httpsUrlConnection.getResponseCode());
            }
        } catch (IOException e) {
            // Connection and I/O failures report code "-1" along with the exception's message.
            errorCode = "-1";
            errorMsg  = e.getLocalizedMessage();
        }finally {
            // Runs on every path, including after the successful return above, because finally
            // executes before that return completes.
            if (httpsUrlConnection != null) {
                httpsUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Opens a connection with the shared timeouts, input enabled, caching off, redirects followed
     * and a form content type. Any exception, such as one from a malformed URL, is printed, and
     * null is returned.
     */
    public static HttpURLConnection getHttpUrlConnection(String path) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);// 超时时间
            conn.setReadTimeout(READ_TIMEOUT);// 读取超时时间
            conn.setDoInput(true);// 打开输入流，以便从服务器获取数据
            conn.setUseCaches(false);// 不使用缓存
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }

    /**
     * Reads the stream line by line in the default charset and joins the lines with no separator,
     * so "a\nb" becomes "ab". Closing the reader also closes the stream.
     */
    private String getResult(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder resultBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            resultBuilder.append(line);
        }
        inputStreamReader.close();
        return resultBuilder.toString();
    }
    String url;
    /**
     * Both stay null after a 200 reply with an empty body, so onError then receives two nulls.
     */
    private String errorCode,errorMsg;

    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it runs makes no network call.
        if (isCancelled()) {
            return null;
        }

        // params[0] is the URL; with no argument there is nothing to request.
        if (params.length == 0) {
            return null;
        }
        // Appends the device id to the stored params, so "a=1" becomes "a=1&androidid=" followed
        // by the id.
        this.params += "&androidid="+ DeviceUtil.getAndroidId(context);
        return getHttpUrlConn(params[0], this.params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (isCancelled()) {
            return;
        }

        LogUtil.net("EnjoyHttp-Response:",url);
        LogUtil.net("EnjoyHttp-Response:",result);
        if (callBack == null) {
            return;
        }

        // A non-empty body is decoded as BaseResponse. With no code, a "detailMessage" key gives
        // error "-2" and otherwise the whole object goes to onResponse. Code "1000" passes
        // getData() to onResponse, and any other code passes the server message to onError. A body
        // that is not a JSON object ends in onError("-1", ...).
        if (!TextUtils.isEmpty(result)) {
            try {
                BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
                if(TextUtils.isEmpty(response.getCode())){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("detailMessage")) {
                            callBack.onError("-2", jsonObject.getString("detailMessage"));
                        } else {
                            callBack.onResponse(new Gson().fromJson(result, JsonObject.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onError("-1", "error response");
                    }
                }else{
                    if (response.getCode().equals("1000")) {
                        callBack.onResponse(response.getData());
                    } else {
                        callBack.onError(response.getCode(), response.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onError("-1",e.getLocalizedMessage());
            }
        } else {
            // An empty or null result passes on the error state that getHttpUrlConn stored.
            callBack.onError(errorCode, errorMsg);
        }
        // Marks the finished task as cancelled, so later isCancelled() checks, such as the one in
        // onProgressUpdate, return true.
        cancel(true);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (isCancelled()) {
            return;
        }
        super.onProgressUpdate(values);
    }
}
