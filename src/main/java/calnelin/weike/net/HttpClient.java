package calnelin.weike.net;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for the pen-authorisation request.
 */
public final class HttpClient {

    private static HttpClient instance;
    /**
     * One OkHttpClient shares its connection pool and threads across all calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sends the form synchronously and returns the response body; a failed request or a non-2xx
     * answer throws IOException.
     */
    public String post(String url, FormBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // execute blocks until the answer arrives. On the Android main thread it throws
        // NetworkOnMainThreadException.
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            // The response is closed on the error path too. After string() the body has already
            // been read fully.
            response.close();
        }
    }
}
