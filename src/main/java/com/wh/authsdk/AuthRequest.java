/*
 * Base for the auth server calls: a subclass gives the path, may override getParams, and turns the
 * answer's data into a result in parse. execute does the network work on a new thread and posts
 * the outcome to the main looper. The callback is read only when that post runs, so setCallback
 * must have been called by then.
 */
package com.wh.authsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts a form to the auth server off the main thread; answers are {"code", "msg", "data"}.
 */
public abstract class AuthRequest {

    public interface Callback {
        void onSuccess(Object res);

        void onError(int code, String msg);
    }

    protected final Context mContext;

    private Callback mCallback;

    /**
     * Bound to the main looper whatever thread builds the request, so callbacks may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AuthRequest(Context context) {
        mContext = context;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    protected abstract String getPath();

    // The stored user's id, unless the call sends more.
    protected String getParams() throws Exception {
        return param("uid", ConfigManager.get().getUserId());
    }

    protected abstract Object parse(JSONObject data) throws Exception;

    protected static String param(String name, String value) throws Exception {
        // A null value is sent as empty; for example, param("uid", null) gives "uid=".
        return name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                Object res = null;

                try {
                    // If the properties never loaded, the URL starts with "null" and fails to
                    // parse; that lands in the catch as the network error.
                    HttpURLConnection conn = (HttpURLConnection) new URL(ConfigManager.get().getServerUrl() + getPath()).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Writing a body with doOutput set makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);

                    OutputStream out = conn.getOutputStream();
                    // getParams runs here on the worker thread, and any exception it throws is
                    // reported as the network error.
                    out.write(getParams().getBytes("UTF-8"));
                    out.close();

                    // The \A delimiter makes Scanner return the whole stream as one token; an HTTP
                    // error status makes getInputStream throw, so it also becomes code -1.
                    JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    code = json.getInt("code");
                    msg = json.optString("msg");
                    // data is parsed only on code 0; an absent data object reaches parse as null,
                    // and a throwing parse turns a success into the network error.
                    if(code == 0) res = parse(json.optJSONObject("data"));
                } catch (Exception e) {
                    // Connect failures, timeouts, bad JSON and a missing code field all end here,
                    // so they share -1 and one message.
                    code = -1;
                    msg = "网络连接失败，请稍后重试";
                }

                final int c = code;
                final String m = msg;
                final Object r = res;

                HandlerUtil.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        // 0 is the only success; any other server code, or -1, goes to onError
                        // with msg, which is empty when the answer has none.
                        if(c == 0) mCallback.onSuccess(r);
                        else mCallback.onError(c, m);
                    }
                });
            }
        }).start();
    }
}
