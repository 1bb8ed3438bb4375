/*
 * Stores one chat history row: the owner, the target with its type, the message kind and
 * direction, the text, and the receive time as both a string and a long. It implements
 * Serializable without a serialVersionUID, so Java computes one from the class shape, and adding
 * or removing a field makes older serialized copies unreadable.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 聊天历史记录
 */
public class Chat_HistoryEntity implements Serializable {
    private int ID;//主键,自增长
    private int Own_User_ID;//所属用户ID
    /**
     * One int carries a user ID, a group member ID or a class ID; TargetType decides which reading
     * applies.
     */
    private int Target_User_ID;//目标用户ID\群成员ID\群Class_ID
    private String Target_UserName;//目标用户名
    private int TargetType;//目标类型1=用户(TEA_USERID)；2=群(LCL_CLASS_ID)；3=命令
    private int MSG_Type;//消息类型:MSG_TYPE_MSG =1;MSG_TYPE_IMAGE=2;MSG_TYPE_VOICE=3;
    private int InOut;//INPUT_TYPE=1; OUTPUT_TYPE=2;
    private String MSG;//消息内容
    private String SDate;//接收时间
    /**
     * Set separately from SDate; nothing here derives one from the other or keeps the string and
     * the long in step.
     */
    private long sDate2;//接收时间的长类型数值
    /**
     * A long rather than an int like ID, so object identifiers above Integer.MAX_VALUE fit.
     */
    private long msg_ID;//消息的标识objectID

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOwn_User_ID() {
        return Own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        Own_User_ID = own_User_ID;
    }

    public int getTarget_User_ID() {
        return Target_User_ID;
    }

    public void setTarget_User_ID(int target_User_ID) {
        Target_User_ID = target_User_ID;
    }

    public String getTarget_UserName() {
        return Target_UserName;
    }

    public void setTarget_UserName(String target_UserName) {
        Target_UserName = target_UserName;
    }

    public int getTargetType() {
        return TargetType;
    }

    public void setTargetType(int targetType) {
        TargetType = targetType;
    }

    public int getMSG_Type() {
        return MSG_Type;
    }

    public void setMSG_Type(int MSG_Type) {
        this.MSG_Type = MSG_Type;
    }

    public int getInOut() {
        return InOut;
    }

    public void setInOut(int inOut) {
        InOut = inOut;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    /**
     * The getter for field SDate is getSDate, while the getter for sDate2 is getsDate2, so the two
     * receive-time accessors differ in case.
     */
    public String getSDate() {
        return SDate;
    }

    public void setSDate(String SDate) {
        this.SDate = SDate;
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
}
