/*
 * Working replacement for OkHttpFinal (cn.finalteam.okhttpfinal), written from the app's callers:
 * posts RequestParams as multipart/form-data through OkHttp 2 (which uses the JVM's proxy
 * settings) on OkHttp's own threads, parses the body with Gson into the callback's type and
 * answers on the main thread. Text fields whose value is null are left out.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * post returns as soon as the call is enqueued, and each outcome reaches the callback on MAIN. A
 * non-2xx answer gives its HTTP status code and message. ERROR_NETWORK means no answer came.
 * ERROR_PARSE, with the raw body, means Gson rejected the body. parse falls back to handing over
 * the body as a String when the callback's direct superclass carries no type argument. While the
 * body is written, ProgressBody posts onProgress only when the whole percent changes, so a
 * 200-byte body written in 50-byte chunks reports 25, 50, 75 and 100.
 */
public class HttpRequest {

    /** errorCode given to onFailure when no answer arrived. */
    private static final int ERROR_NETWORK = 1001;
    /** errorCode given to onFailure when the answer could not be parsed. */
    private static final int ERROR_PARSE = 1002;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void post(String url, RequestParams params, final BaseHttpRequestCallback<T> callback) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> text : params.texts.entrySet()) {
            if (text.getValue() != null) {
                builder.addFormDataPart(text.getKey(), text.getValue());
            }
        }
        for (Map.Entry<String, File> file : params.files.entrySet()) {
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            builder.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(
                    MediaType.parse(type != null ? type : "application/octet-stream"), file.getValue()));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressBody(builder.build(), callback))
                .build();

        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response.code(), response.message());
                        }
                    });
                    return;
                }
                final T result;
                try {
                    result = parse(body, callback);
                } catch (JsonParseException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ERROR_PARSE, body);
                        }
                    });
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /** Parses the body into the type argument of the callback's generic superclass. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, BaseHttpRequestCallback<T> callback) {
        Type superclass = callback.getClass().getGenericSuperclass();
        Type type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        if (type == String.class) {
            return (T) body;
        }
        return GSON.fromJson(body, type);
    }

    /** The multipart body, reporting on the main thread how much of it has been sent. */
    private static class ProgressBody extends RequestBody {

        private final RequestBody body;
        private final BaseHttpRequestCallback<?> callback;

        ProgressBody(RequestBody body, BaseHttpRequestCallback<?> callback) {
            this.body = body;
            this.callback = callback;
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
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastProgress = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final int progress = total > 0 ? (int) (written * 100 / total) : 100;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long millis = Math.max(1, SystemClock.elapsedRealtime() - start);
                        final long speed = written * 1000 / millis;
                        final boolean done = total > 0 && written >= total;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress, speed, done);
                            }
                        });
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
