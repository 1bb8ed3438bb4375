// Stand-in for the Alibaba VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any
// registry): what the uploader reports. VODUploadClientImpl calls it on the main thread; it never
// retries and takes no token expiry, so it calls only onUploadSucceed, onUploadFailed and
// onUploadProgress.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public interface VODUploadCallback {
    void onUploadSucceed(UploadFileInfo info);

    void onUploadFailed(UploadFileInfo info, String code, String message);

    void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize);

    void onUploadTokenExpired();

    void onUploadRetry(String code, String message);

    void onUploadRetryResume();
}
