/*
 * Sends form-encoded POSTs through one shared OkHttp client and reports each outcome to a callback
 * with two methods. post() copies every map entry into the form, adds the path to the backend_url
 * string resource, and queues the call. It returns before any answer arrives.
 */
package com.lorriria.hsjx.http;

import android.content.Context;

import com.lorriria.hsjx.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form requests to the game's backend, whose address is the backend_url setting.
 */
public class BaseHttp {
    /**
     * One client for the whole process, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface RequestCallback {
        void success(String result);

        void fail(String err);
    }

    /**
     * success(body) on HTTP 200, fail(reason) on any other status or a network error. Both come
     * on OkHttp's thread.
     */
    public static void post(Context context, String path, Map<String, String> params, RequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf turns a null map value into the text null instead of passing null to
            // the form builder.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The path is appended as it is, so backend_url must supply any slash between them.
        Request request = new Request.Builder().url(context.getString(R.string.backend_url) + path).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so a failed call can still carry
                // the server's text in its fail message.
                String body = response.body().string();
                if (response.code() == 200) {
                    callback.success(body);
                } else {
                    callback.fail("HTTP " + response.code() + " " + body);
                }
            }
        });
    }
}
