package com.branolor.woxiao_teacher.entity.subscription;

import java.util.List;

/**
 * One push of a subscription account: its articles and publish time (yyyy-MM-dd HH:mm:ss).
 */
public class ArticlePackageEntity {
    private String keyID;
    /**
     * Uses yyyy-MM-dd HH:mm:ss, unlike the yyyyMMdd HH:mm:ss of IM_Submit.
     */
    private String publishTime;
    private List<ArticleEntity> articles;

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * May be null: nothing here sets it or gives an empty list.
     */
    public List<ArticleEntity> getArticles() {
        return articles;
    }
}
