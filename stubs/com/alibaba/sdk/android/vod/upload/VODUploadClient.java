// Stand-in for the Alibaba VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any
// registry): the upload queue. See VODUploadClientImpl.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.List;

public interface VODUploadClient {
    /** INIT: not started yet; STARTED: uploading the queue; STOPPED: no file left to upload. */
    enum Status { INIT, STARTED, STOPPED }

    void init(String accessKeyId, String accessKeySecret, String securityToken, String expiration,
              VODUploadCallback callback);

    void addFile(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo);

    /** Takes every file with this path out of the queue. */
    void deleteFile(String filePath);

    /** A copy of the queue: files stay in it, whatever their outcome, until deleteFile. */
    List<UploadFileInfo> listFiles();

    void start();

    Status getStatus();
}
