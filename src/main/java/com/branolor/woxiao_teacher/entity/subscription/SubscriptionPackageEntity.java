/*
 * Holds one subscription account's entry as a plain mutable bean: the account ID, a count of
 * message reminders, owner and target user IDs, a publish time, a record id and a list of article
 * packages. The getter and setter for the ID are named getSubscriptionID and setSubscriptionID,
 * while the field they use is subscriptionsID.
 */
package com.branolor.woxiao_teacher.entity.subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPackageEntity {
    private String subscriptionsID; //订阅号主订阅号ID
    private int news; //订阅号消息提醒的条数
    private int own_User_ID;
    private int target_User_ID;
    private long publishTime;
    private int id;
    /**
     * Starts as an empty list, so getPackages returns non-null unless setPackages is given null.
     * The setter stores the caller's list itself, and the getter hands out that same list, so
     * changes on either side are shared.
     */
    private List<ArticlePackageEntity> packages = new ArrayList<>();

    public String getSubscriptionID() {
        return subscriptionsID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionsID = subscriptionID;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public List<ArticlePackageEntity> getPackages() {
        return packages;
    }

    public void setPackages(List<ArticlePackageEntity> packages) {
        this.packages = packages;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getTarget_User_ID() {
        return target_User_ID;
    }

    public void setTarget_User_ID(int target_User_ID) {
        this.target_User_ID = target_User_ID;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}
