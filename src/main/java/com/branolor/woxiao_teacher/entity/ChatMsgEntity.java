/*
 * Carries one chat message as mutable fields: direction, content kind, sender name, text, a
 * timestamp string, the target and the sending order. No constructor is declared, so every int
 * starts at 0 and every string at null. A 0 in chat_Msg_InOrOut, chat_Msg_Type or target_Type
 * matches none of the codes listed beside those fields, while a 0 in sendType already has a
 * meaning.
 */
package com.branolor.woxiao_teacher.entity;

public class ChatMsgEntity {
    private int rowID;//记录ID
    private int chat_Msg_InOrOut;//聊天信息 表示接收还是发出的 ComingMsg = 1, SendMsg = 2
    private int chat_Msg_Type;//聊天信息 发送类型 MSGTYPE = 1,IMGTYPE = 2, VOICETYPE = 3
    private String name;//用户名
    /**
     * The field name starts with a capital C, but the accessors are getContent and setContent, so
     * bean-style mapping sees a property called content.
     */
    private String Content;//内容
    private String sDate;//接收时间
    private int target_ID;//发送ID
    private int target_Type;//目标类型 1=用户(TEA_USERID)；2=群(LCL_CLASS_ID)；3=命令
    /**
     * A plain int with no bounds; the order between messages is whatever value the caller assigns.
     */
    private int seqID;//发送顺序码
    private int sendType;//发送类型 0=继续发送；1=跳过当前

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public int getChat_Msg_InOrOut() {
        return chat_Msg_InOrOut;
    }

    public void setChat_Msg_InOrOut(int chat_Msg_InOrOut) {
        this.chat_Msg_InOrOut = chat_Msg_InOrOut;
    }

    public int getChat_Msg_Type() {
        return chat_Msg_Type;
    }

    public void setChat_Msg_Type(int chat_Msg_Type) {
        this.chat_Msg_Type = chat_Msg_Type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * The accessor keeps the lowercase s of the field, so it is getsDate and not getSDate, and the
     * value is a String, not a date type.
     */
    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public int getTarget_ID() {
        return target_ID;
    }

    public void setTarget_ID(int target_ID) {
        this.target_ID = target_ID;
    }

    public int getTarget_Type() {
        return target_Type;
    }

    public void setTarget_Type(int target_Type) {
        this.target_Type = target_Type;
    }

    public int getSeqID() {
        return seqID;
    }

    public void setSeqID(int seqID) {
        this.seqID = seqID;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }
}
