/*
 * One group member with an ID, a name and two name spellings. Only the selection flag has a
 * setter.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * A member of a teacher group; isCheck is only kept on the phone.
 */
public class GroupMemberEntity {
    private int memberID;
    private String memberName;
    private String memberName_PinYin;
    private String memberName_PinYin_Index;
    /**
     * isCheck starts false, and isCheck() reads it back.
     */
    private boolean isCheck;

    public int getMemberID() {
        return memberID;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberName_PinYin() {
        return memberName_PinYin;
    }

    public String getMemberName_PinYin_Index() {
        return memberName_PinYin_Index;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
