/*
 * Holds one homework message for a user: school, stage and course IDs with the course name, a
 * student name, the text, a read flag, a teacher ID, a message object ID and the receive time as
 * both a string and a long. Unlike the chat entities it does not implement Serializable, so it
 * cannot go through Java serialization as it stands. Only the no-argument constructor exists, so
 * fields start at 0 or null.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * 作业信息
 */
public class HomeWorkEntity {
    /**
     * The field is lowercase id, but the accessors are getID and setID, so the bean property is
     * ID.
     */
    private int id;
    private int own_User_ID;
    private int sectID;
    private String schoolName;
    /**
     * courseID and courseName are set independently; nothing here checks that they name the same
     * course.
     */
    private int courseID;
    private String courseName;//科目英文
    private String studName;
    private String content;
    private String sDate;
    /**
     * An int flag; nothing here limits it to 0 or 1.
     */
    private int readed;
    private int teacherID;
    private long msg_ID;//消息的标识objectID
    /**
     * Set apart from sDate; the string and the long are not derived from each other here.
     */
    private long sDate2;//接收时间的长类型数值

    public HomeWorkEntity() {

    }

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

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public int getCourseID() {
        return courseID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public String getStudName() {
        return studName;
    }

    public void setStudName(String studName) {
        this.studName = studName;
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

    public int getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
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
