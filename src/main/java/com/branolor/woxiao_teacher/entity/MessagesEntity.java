/*
 * A bean for one row of the messages list, with a getter and a setter for each field and no checks
 * between fields. msg_Type tells which kind of row it is.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * One row of the messages list: a conversation, notices, homework, sent reports or subscriptions (msg_Type = the chat list's TargetType).
 */
public class MessagesEntity {
    /**
     * The accessors are getID and setID, with an upper-case ID, so bean tools that map properties
     * by getter name see a property called ID rather than id.
     */
    private int id;
    private int own_User_ID;
    private String title;
    private String content;
    /**
     * sDate is a String here, and this class does not check its format.
     */
    private String sDate;
    /**
     * readed and noticeNum are ints with no range enforced, so any value is accepted, negatives
     * included.
     */
    private int readed;
    private int msg_Type;
    private int msg_Icon_ID;
    private int noticeNum;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getMsg_Type() {
        return msg_Type;
    }

    public void setMsg_Type(int msg_Type) {
        this.msg_Type = msg_Type;
    }

    public int getMsg_Icon_ID() {
        return msg_Icon_ID;
    }

    public void setMsg_Icon_ID(int msg_Icon_ID) {
        this.msg_Icon_ID = msg_Icon_ID;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }
}
