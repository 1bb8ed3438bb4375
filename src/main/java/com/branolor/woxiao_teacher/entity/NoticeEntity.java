/*
 * Holds one notice for a user: the sender's name, the text, the receive time as a string and a
 * long, a read flag, a message object ID and the IDs of attached images. It is not Serializable,
 * and only the no-argument constructor exists, so every field is filled by a setter.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * 公告信息
 */

public class NoticeEntity {
    private int id;
    private int own_User_ID;
    private String send_UserName;
    private String content;
    private String sDate;
    private int readed;
    private long msg_ID;//消息的标识objectID
    private long sDate2;//接收时间的长类型数值
    /**
     * Stays null until set; no accessor here splits it, so callers parse the separate IDs
     * themselves.
     */
    private String imageIDs;//图片ID,多个图片以分号分隔

    public NoticeEntity() {

    }

    /**
     * Exposes the lowercase field id as the bean property ID, as HomeWorkEntity does.
     */
    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(String imageIDs) {
        this.imageIDs = imageIDs;
    }
}
