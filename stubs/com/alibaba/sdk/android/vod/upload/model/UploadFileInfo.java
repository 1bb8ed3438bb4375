// Stand-in for the Alibaba VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any
// registry): one file in the upload queue, with where it goes and how far it got.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    public enum Status { INIT, UPLOADING, SUCCESS, FAILURE }

    private final String filePath;
    private final String endpoint;
    private final String bucket;
    private final String object;
    private final VodInfo vodInfo;
    private volatile Status status = Status.INIT;

    public UploadFileInfo(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo) {
        this.filePath = filePath;
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.object = object;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
