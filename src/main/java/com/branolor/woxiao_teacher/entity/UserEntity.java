/*
 * Holds one user record: user ID, session key, mobile and password, name, sex, personal message,
 * GPS coordinates, last login time, a short mobile number and a login status. The two full
 * constructors set the same eleven fields and differ only in teacherMobileShort, which the first
 * one leaves null. Nothing here checks or transforms any value, and the class is not Serializable.
 */
package com.branolor.woxiao_teacher.entity;

import java.util.Date;

public class UserEntity {
    private int userID;
    /**
     * Stored and returned as given; no expiry or format is tracked here.
     */
    private String session_Key;
    private String mobile;
    /**
     * Kept as a String field and returned unchanged by getPassword, so whatever form the caller
     * stores is what comes back.
     */
    private String password;
    private String teacherName;
    private String sex;
    private String personal_MSG;
    /**
     * gps_X and gps_Y are floats that start at 0.0; nothing here says which axis each one holds.
     */
    private float gps_X;
    private float gps_Y;
    private Date lastLoginTime;
    private String teacherMobileShort;
    /**
     * A bare int with no status codes defined here.
     */
    private int loginStatus;

    /**
     * Leaves every String and lastLoginTime null, the floats at 0.0 and the ints at 0.
     */
    public UserEntity() {

    }

    /**
     * Leaves teacherMobileShort null. Six String parameters sit next to each other, so strings
     * passed in the wrong order still compile, and loginStatus comes before lastLoginTime in the
     * argument list.
     */
    public UserEntity(int userID, String session_Key, String mobile, String password, String teacherName, String sex, String personal_MSG, float gps_X, float gps_Y, int loginStatus, Date lastLoginTime) {
        this.userID = userID;
        this.session_Key = session_Key;
        this.mobile = mobile;
        this.password = password;
        this.teacherName = teacherName;
        this.sex = sex;
        this.personal_MSG = personal_MSG;
        this.gps_X = gps_X;
        this.gps_Y = gps_Y;
        this.loginStatus = loginStatus;
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Takes the same arguments as the eleven-argument form, with teacherMobileShort inserted right
     * after teacherName, even though it is assigned last.
     */
    public UserEntity(int userID, String session_Key, String mobile, String password, String teacherName, String teacherMobileShort, String sex, String personal_MSG, float gps_X, float gps_Y, int loginStatus, Date lastLoginTime) {
        this.userID = userID;
        this.session_Key = session_Key;
        this.mobile = mobile;
        this.password = password;
        this.teacherName = teacherName;
        this.sex = sex;
        this.personal_MSG = personal_MSG;
        this.gps_X = gps_X;
        this.gps_Y = gps_Y;
        this.loginStatus = loginStatus;
        this.lastLoginTime = lastLoginTime;
        this.teacherMobileShort = teacherMobileShort;
    }

    /***
     * getter/setter method
     */

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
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

    public float getGps_X() {
        return gps_X;
    }

    public void setGps_X(float gps_X) {
        this.gps_X = gps_X;
    }

    public float getGps_Y() {
        return gps_Y;
    }

    public void setGps_Y(float gps_Y) {
        this.gps_Y = gps_Y;
    }

    /**
     * Returns the stored Date reference, so mutating it changes this entity's last login time.
     */
    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getTeacherMobileShort() {
        return teacherMobileShort;
    }

    public void setTeacherMobileShort(String teacherMobileShort) {
        this.teacherMobileShort = teacherMobileShort;
    }
}
