/*
 * Holds an article's key, title, title image and summary. keyID and title can be set, while
 * titleImage and summary can only be read.
 */
package com.branolor.woxiao_teacher.entity.subscription;

/**
 * One article of a push.
 */
public class ArticleEntity {
    private String keyID;
    private String title;
    /**
     * titleImage and summary have no setters anywhere in this class.
     */
    private String titleImage;
    private String summary;

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getSummary() {
        return summary;
    }
}
