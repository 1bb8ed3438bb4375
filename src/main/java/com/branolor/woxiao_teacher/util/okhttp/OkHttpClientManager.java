/*
 * Wraps one shared OkHttp client for the app's asynchronous GET, form POST, file download and file
 * upload. Every request is built by buildRequest, which rewrites the URL through the app's server
 * setting, and is then queued on the client. checkStatus turns a non-2xx reply into an
 * IOException. deliverResult or deliverError posts the outcome through a main-looper Handler. The
 * download and upload delegates are single field-less objects obtained through the getters.
 * Callbacks are called without a null check, so they must not be null.
 */
package com.branolor.woxiao_teacher.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.branolor.woxiao_teacher.MyApp;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Asynchronous HTTP on one shared OkHttp client. Every result is handed to its callback on the
 * main thread; a reply with a non-2xx status counts as an error.
 */
public class OkHttpClientManager {

    /**
     * One client for the whole process, so every call shares its connection and thread pools.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread the reply
     * arrived on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final DownloadDelegate downloadDelegate = new DownloadDelegate();
    private static final UploadDelegate uploadDelegate = new UploadDelegate();

    public static void getAsyn(String url, ResultCallback<String> callback) {
        // Passing no body leaves the request as a GET.
        enqueueForText(buildRequest(url, null, null), callback);
    }

    /**
     * Posts a form; params may be null for an empty form.
     */
    public static void postAsyn(String url, Param[] params, ResultCallback<String> callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Param p : params) {
                // Each pair is URL-form-encoded into the body, and a repeated key is sent as
                // repeated fields.
                form.add(p.key, p.value);
            }
        }
        // An empty form still makes a POST, with an empty body.
        enqueueForText(buildRequest(url, form.build(), null), callback);
    }

    public static DownloadDelegate getDownloadDelegate() {
        return downloadDelegate;
    }

    public static UploadDelegate getUploadDelegate() {
        return uploadDelegate;
    }

    /**
     * The one place where requests are made: the URL goes through the app's server setting.
     */
    private static Request buildRequest(String url, RequestBody body, Object tag) {
        // Before the application object exists, the URL is used as given.
        if (MyApp.getInstance() != null) {
            url = MyApp.getInstance().getMySharedPreference().toServerUrl(url);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            // Only a body switches the method to POST, and GET and download pass null.
            builder.post(body);
        }
        if (tag != null) {
            // A tag lets the client find the request again later, for example to cancel it by tag.
            builder.tag(tag);
        }
        return builder.build();
    }

    private static void enqueueForText(final Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // Network failures, timeouts and cancellations arrive here on OkHttp's worker
                // thread.
                deliverError(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    checkStatus(response);
                    // The whole body is read into a string on the worker thread before being
                    // posted, and reading it also closes it.
                    deliverResult(callback, response.body().string());
                } catch (IOException e) {
                    // A bad status and a broken read both end in onError, with the request that
                    // was sent.
                    deliverError(callback, request, e);
                }
            }
        });
    }

    private static void checkStatus(Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The unread body is closed before throwing so that the connection is released.
            response.body().close();
            throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
        }
    }

    private static void deliverResult(final ResultCallback<String> callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so the callback may touch views.
                callback.onResponse(result);
            }
        });
    }

    private static void deliverError(final ResultCallback<String> callback, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static class Param {
        /**
         * postAsyn reads these directly when it builds the form.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Both methods are called on the main thread: onError with the sent request and the cause,
         * onResponse with the result.
         */
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * Downloads into destDir/fileName; the callback gets the file's path. The file is replaced
     * only when the whole body has arrived.
     */
    public static class DownloadDelegate {

        public void downloadAsyn(String url, String destDir, String fileName, ResultCallback<String> callback) {
            downloadAsyn(url, destDir, fileName, callback, null);
        }

        public void downloadAsyn(String url, final String destDir, final String fileName,
                                 final ResultCallback<String> callback, Object tag) {
            final Request request = buildRequest(url, null, tag);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    deliverError(callback, req, e);
                }

                @Override
                public void onResponse(Response response) {
                    File dir = new File(destDir);
                    File file = new File(dir, fileName);
                    // The body is written to a sibling .part file first (report.pdf.part for
                    // report.pdf), so a broken transfer leaves report.pdf untouched.
                    File part = new File(dir, fileName + ".part");
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        checkStatus(response);
                        // The folder is created only after the status proved good, so a failed
                        // reply creates no folders.
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new IOException("cannot create " + dir);
                        }
                        in = response.body().byteStream();
                        out = new FileOutputStream(part);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        // Closed before the rename so that all bytes are on disk. Setting out to
                        // null keeps the finally block from closing it again.
                        out.close();
                        out = null;
                        // A failed rename is reported as an error, and the catch removes the .part
                        // file.
                        if (!part.renameTo(file)) {
                            throw new IOException("cannot write " + file);
                        }
                        deliverResult(callback, file.getAbsolutePath());
                    } catch (IOException e) {
                        // Removes any partial file. delete on a file that was never created just
                        // returns false.
                        part.delete();
                        deliverError(callback, request, e);
                    } finally {
                        // The body is closed in every case, which releases the connection. out is
                        // still open here only when the copy failed midway.
                        closeQuietly(response.body());
                        closeQuietly(out);
                    }
                }
            });
        }
    }

    /**
     * Uploads one file as a multipart form field; the callback gets the reply text.
     */
    public static class UploadDelegate {

        public void postAsyn(String url, String fileKey, File file, ResultCallback<String> callback, Object tag)
                throws IOException {
            // Checked before queuing, so a missing file throws to the caller at once instead of
            // reaching onError.
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            // The MIME type is guessed from the extension, so photo.jpg gives image/jpeg. An
            // unknown extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // The file is streamed as one form field named fileKey, with the file's own name as
            // the filename.
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart(fileKey, file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file))
                    .build();
            enqueueForText(buildRequest(url, body, tag), callback);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do with a stream that will not close
            }
        }
    }
}
