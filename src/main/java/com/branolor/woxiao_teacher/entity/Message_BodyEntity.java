/*
 * Maps one row of the Message_Body table: key, school, sender and sender type, batch number, text,
 * send time, message kind, and the counts of recipients and deliveries. Unlike the other message
 * entities it keeps the time as a java.util.Date, and members and deliver explicitly start at 0.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 该实体类,对应MessageDB.db数据表Message_Body
 */
public class Message_BodyEntity implements Serializable {
    private int keyID;//主键
    private int schoolID;
    private int sendUserID;//发送用户ID
    private int sendUserType;//发送用户类型 1=教师；2=学生；3=管理员；
    /**
     * A long, so batch numbers above Integer.MAX_VALUE fit, unlike the int keyID.
     */
    private long batchNO;//批次号码
    private String msg;//消息内容
    private Date sDate;//发送时间
    private int msg_Type;//消息类型 MSG_TYPE_TYPE_TEXT =1; MSG_TYPE_TYPE_IMAGE =2;MSG_TYPE_TYPE_VOICE =3;
    /**
     * members and deliver are independent counters; nothing keeps deliver at or below members, so
     * setDeliver(5) with members at 3 is accepted.
     */
    private int members = 0;//发送人数
    private int deliver = 0;//送达人数

    public Message_BodyEntity() {
    }

    //getter/setter
    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public int getSendUserID() {
        return sendUserID;
    }

    public void setSendUserID(int sendUserID) {
        this.sendUserID = sendUserID;
    }

    public int getSendUserType() {
        return sendUserType;
    }

    public void setSendUserType(int sendUserType) {
        this.sendUserType = sendUserType;
    }

    public long getBatchNO() {
        return batchNO;
    }

    public void setBatchNO(long batchNO) {
        this.batchNO = batchNO;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored Date reference itself, so changing that Date through the returned object
     * changes this entity too.
     */
    public Date getsDate() {
        return sDate;
    }

    /**
     * Stores the caller's Date reference as is, so later changes the caller makes to that Date
     * show up here.
     */
    public void setsDate(Date sDate) {
        this.sDate = sDate;
    }

    public int getMsg_Type() {
        return msg_Type;
    }

    public void setMsg_Type(int msg_Type) {
        this.msg_Type = msg_Type;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getDeliver() {
        return deliver;
    }

    public void setDeliver(int deliver) {
        this.deliver = deliver;
    }
}
