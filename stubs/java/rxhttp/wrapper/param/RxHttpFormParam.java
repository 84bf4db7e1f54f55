// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttpFormParam, not served): one request built with add();
// asClass runs it with OkHttp on Schedulers.io() (post: x-www-form-urlencoded body, get: query parameters)
// and parses the body with Gson. A non-2xx answer or a failure goes to onError.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttpFormParam {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private static final Gson GSON = new Gson();

    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** A null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        Request request;
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(url).post(body.build()).build();
        } else {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(httpUrl.build()).get().build();
        }
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // RxHttp throws its HttpStatusCodeException here, which also carries the response
                // body, while this stub throws a plain IOException holding only the code and url.
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            T result = GSON.fromJson(response.body().string(), type);
            if (result == null) {
                throw new IOException("empty body " + request.url());
            }
            return result;
        }
    }
}
