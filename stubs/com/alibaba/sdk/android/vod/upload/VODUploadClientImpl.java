// Stand-in for the Alibaba VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any
// registry): a small working uploader. start() uploads the queued files not yet tried, one after
// another on a background thread, each as
//   PUT <toServerUrl(endpoint)>/<bucket>/<object>   (body: the file)
// with headers X-Vod-Title and X-Vod-UserData (URL-encoded UTF-8), the endpoint passed through the
// app's server setting (MySharedPreference.toServerUrl). Progress (about every 64 KB), success and
// failure go to the callback on the main thread. The STS credentials given to init are not sent:
// the school server stand-in takes the upload unsigned.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VODUploadClientImpl implements VODUploadClient {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final long CHUNK = 64 * 1024;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
    private volatile VODUploadCallback callback;
    private Status status = Status.INIT;

    public VODUploadClientImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expiration,
                     VODUploadCallback callback) {
        // Only the callback is kept. The four credential arguments are ignored, so null or expired
        // values change nothing here, whereas the SDK uses the STS token to authorise each upload.
        this.callback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, endpoint, bucket, object, vodInfo));
    }

    @Override
    public synchronized void deleteFile(String filePath) {
        for (Iterator<UploadFileInfo> it = files.iterator(); it.hasNext(); ) {
            if (it.next().getFilePath().equals(filePath)) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized List<UploadFileInfo> listFiles() {
        return new ArrayList<UploadFileInfo>(files);
    }

    @Override
    public synchronized Status getStatus() {
        return status;
    }

    @Override
    public synchronized void start() {
        if (callback == null) {
            throw new IllegalStateException("init must be called before start");
        }
        if (status == Status.STARTED) {
            return;
        }
        status = Status.STARTED;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadFileInfo info;
                while ((info = next()) != null) {
                    upload(info);
                }
            }
        }, "VODUploadClient").start();
    }

    /** The first queued file not yet tried, marked as uploading; null (and STOPPED) when none is left. */
    private synchronized UploadFileInfo next() {
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadFileInfo.Status.INIT) {
                info.setStatus(UploadFileInfo.Status.UPLOADING);
                return info;
            }
        }
        status = Status.STOPPED;
        return null;
    }

    private void upload(final UploadFileInfo info) {
        final File file = new File(info.getFilePath());
        if (!file.isFile()) {
            failed(info, "FileNotExist", "no such file: " + info.getFilePath());
            return;
        }
        String endpoint = new MySharedPreference(context).toServerUrl(info.getEndpoint());
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        VodInfo vodInfo = info.getVodInfo();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                long reported = 0;
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    long n;
                    while ((n = source.read(buffer, CHUNK)) != -1) {
                        sink.write(buffer, n);
                        sent += n;
                        if (sent - reported >= CHUNK || sent == total) {
                            reported = sent;
                            progress(info, sent, total);
                        }
                    }
                } finally {
                    source.close();
                }
            }
        };
        try {
            Request request = new Request.Builder()
                    .url(endpoint + "/" + info.getBucket() + "/" + info.getObject())
                    .header("X-Vod-Title", encode(vodInfo == null ? null : vodInfo.getTitle()))
                    .header("X-Vod-UserData", encode(vodInfo == null ? null : vodInfo.getUserData()))
                    .put(body)
                    .build();
            Response response = http.newCall(request).execute();
            response.body().close();
            if (response.isSuccessful()) {
                info.setStatus(UploadFileInfo.Status.SUCCESS);
                final VODUploadCallback cb = callback;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onUploadSucceed(info);
                    }
                });
            } else {
                failed(info, String.valueOf(response.code()), response.message());
            }
        } catch (IOException | IllegalArgumentException e) {
            failed(info, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private void progress(final UploadFileInfo info, final long sent, final long total) {
        final VODUploadCallback cb = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onUploadProgress(info, sent, total);
            }
        });
    }

    private void failed(final UploadFileInfo info, final String code, final String message) {
        info.setStatus(UploadFileInfo.Status.FAILURE);
        final VODUploadCallback cb = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onUploadFailed(info, code, message);
            }
        });
    }
}
