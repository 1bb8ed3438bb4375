/*
 * Holds one contact record: the owning user, the contact's own user ID, mobile, name, sex and
 * personal message, two pinyin forms of the name, and a linked student with that student's class
 * and school stage. Only the no-argument constructor exists, so every value arrives through a
 * setter and starts at 0 or null. It is Serializable without an explicit serialVersionUID.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class Contacts_FamilyEntity implements Serializable {
    /**
     * Kept apart from userID: own_User_ID is the owner of this record, and userID is the contact's
     * own ID.
     */
    private int own_User_ID;
    private int userID;
    private String mobile;
    private String userName;
    /**
     * sex is a free String; no set of values is enforced here.
     */
    private String sex;
    private String personal_MSG;
    private String userName_PinYin_Index;//拼音索引
    private String userName_PinYin;//以分号分隔,多音字情况
    /**
     * studID, appSectID and sectName describe the linked student and that student's stage, and are
     * set independently of userID.
     */
    private int studID;//学生ID
    private int appSectID;//班级或分组所属学段编号
    private String sectName;//班级或分组所属学段名称
    private String studName;//学生的名称
    /**
     * classID is a String even though studID and appSectID are ints, the same as
     * CrsClassEntity.classID, so IDs compare as text between the two classes.
     */
    private String classID;//班级ID

    public Contacts_FamilyEntity() {
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonal_MSG() {
        return personal_MSG;
    }

    public void setPersonal_MSG(String personal_MSG) {
        this.personal_MSG = personal_MSG;
    }

    public String getUserName_PinYin_Index() {
        return userName_PinYin_Index;
    }

    public void setUserName_PinYin_Index(String userName_PinYin_Index) {
        this.userName_PinYin_Index = userName_PinYin_Index;
    }

    public String getUserName_PinYin() {
        return userName_PinYin;
    }

    public void setUserName_PinYin(String userName_PinYin) {
        this.userName_PinYin = userName_PinYin;
    }

    public int getStudID() {
        return studID;
    }

    public void setStudID(int studID) {
        this.studID = studID;
    }

    public int getAppSectID() {
        return appSectID;
    }

    public void setAppSectID(int appSectID) {
        this.appSectID = appSectID;
    }

    public String getSectName() {
        return sectName;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public String getStudName() {
        return studName;
    }

    public void setStudName(String studName) {
        this.studName = studName;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }


}
