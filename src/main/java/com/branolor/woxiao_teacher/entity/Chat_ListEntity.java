/*
 * Holds one entry of the recent-chat list: the owner, the target and its type, the time of the
 * last change, an unread marker and a preview of the message. The fields match the columns in the
 * class comment, plus sDate2, which has no listed column. It is Serializable without an explicit
 * serialVersionUID, so changing fields changes the computed version.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 聊天历史记录
 * 获取最近聊天列表
 * Chat_List： 主键,自增长
 *     , Own_User_ID int--所属用户ID
 *     , Target_User_ID int --目标用户ID\群成员ID\群Class_ID
 *     , Target_UserName --目标用户名
 *     , TargetType int --目标类型1=用户(TEA_USERID)；2=群(LCL_CLASS_ID)；3=命令
 *     , LastDateTime text --最后一次修改记录日期
 *     , HaveNew int --是否有未读信息
 *     , PreviewMSG --消息预览
 */

public class Chat_ListEntity implements Serializable {
    /**
     * ID is the auto-increment key named in the class comment and stays 0 until set.
     */
    private int ID;
    private int Own_User_ID;
    private int Target_User_ID;
    private String Target_UserName;
    private int TargetType;
    /**
     * LastDateTime is a String while sDate2 is a long; each is set separately, and nothing here
     * keeps them consistent.
     */
    private String LastDateTime;
    /**
     * Stored as an int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int HaveNew;
    private String PreviewMSG;
    /**
     * This field has no column in the class comment's list, so a mapping built from that list
     * alone would leave it at 0.
     */
    private long sDate2;//接收时间的长类型数值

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

    public String getLastDateTime() {
        return LastDateTime;
    }

    public void setLastDateTime(String lastDateTime) {
        LastDateTime = lastDateTime;
    }

    public int getHaveNew() {
        return HaveNew;
    }

    public void setHaveNew(int haveNew) {
        HaveNew = haveNew;
    }

    public String getPreviewMSG() {
        return PreviewMSG;
    }

    public void setPreviewMSG(String previewMSG) {
        PreviewMSG = previewMSG;
    }

    public long getsDate2() {
        return sDate2;
    }

    public void setsDate2(long sDate2) {
        this.sDate2 = sDate2;
    }
}
