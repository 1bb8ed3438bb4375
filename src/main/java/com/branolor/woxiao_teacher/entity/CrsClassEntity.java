/*
 * Describes one class of a school with its school ID, stage IDs and display names, plus a boolean
 * isCheck selection flag that starts false. The three name setters turn null into an empty string,
 * so getSectName, getClassName and getCu_ClassName return null only before their setter has run.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class CrsClassEntity implements Serializable {
    public CrsClassEntity() {
    }

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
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
        // Null is stored as an empty string and any other value as given; for example,
        // setSectName(null) followed by getSectName() returns "".
        if (sectName == null)
            this.sectName = "";
        else
            this.sectName = sectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        // Same null-to-empty rule as setSectName; an empty string passed in is kept unchanged.
        if (className == null)
            this.className = "";
        else
            this.className = className;
    }

    public String getCu_ClassName() {
        return cu_ClassName;
    }

    public void setCu_ClassName(String cu_ClassName) {
        // Same null-to-empty rule again, unlike SectEntity.setCu_SectName, which stores null as
        // given.
        if (cu_ClassName == null)
            this.cu_ClassName = "";
        else
            this.cu_ClassName = cu_ClassName;
    }

    private int schoolID;
    private int sectID;
    /**
     * classID is a String while schoolID, sectID and appSectID are ints.
     */
    private String classID;//班级编号
    private int appSectID;//班级所属对应学段手机端编号
    private String sectName;//手机端对应的学段名称(小学、初中、高中)
    private String className;//班级名称,年级+班级:四年级1班
    private String cu_ClassName;
    private boolean isCheck=false;

    /**
     * The getter isCheck maps to a bean property named check, while setIsCheck maps to isCheck, so
     * reflection-based mapping treats them as two different properties.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
