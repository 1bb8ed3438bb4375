/*
 * A plain bean for one teacher contact: int IDs for the owning user, the teacher and the school,
 * and strings for names, phone numbers, sex and message. Each field has a getter and a setter, and
 * nothing is checked on set. Every field is an int or a String, so the object stays serializable.
 * A new field of a non-serializable type would make writing it as an extra fail.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * A teacher contact as seen by the owning user. Serializable: passed as an extra.
 */
public class Contacts_TeacherEntity implements Serializable {
    /**
     * ID of the owning user, kept apart from teacherID, which identifies the teacher.
     */
    private int own_User_ID;
    private int teacherID;
    private String teacherName;
    private String teacherMobile;
    private String teacherMobileShort;
    /**
     * sex is kept as a String, and this class puts no allowed set of values on it.
     */
    private String sex;
    private String personal_MSG;
    private int schoolID;
    private String schoolName;
    /**
     * Both of these name fields are plain strings set from outside. Nothing here derives them from
     * teacherName, so they can disagree with it.
     */
    private String teacherName_PinYin_Index;
    private String teacherName_PinYin;

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public int getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherMobile() {
        return teacherMobile;
    }

    public void setTeacherMobile(String teacherMobile) {
        this.teacherMobile = teacherMobile;
    }

    public String getTeacherMobileShort() {
        return teacherMobileShort;
    }

    public void setTeacherMobileShort(String teacherMobileShort) {
        this.teacherMobileShort = teacherMobileShort;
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

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTeacherName_PinYin_Index() {
        return teacherName_PinYin_Index;
    }

    public void setTeacherName_PinYin_Index(String teacherName_PinYin_Index) {
        this.teacherName_PinYin_Index = teacherName_PinYin_Index;
    }

    public String getTeacherName_PinYin() {
        return teacherName_PinYin;
    }

    public void setTeacherName_PinYin(String teacherName_PinYin) {
        this.teacherName_PinYin = teacherName_PinYin;
    }
}
