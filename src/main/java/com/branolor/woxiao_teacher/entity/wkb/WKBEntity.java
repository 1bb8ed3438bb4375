/*
 * A bean for one recorded lecture: owner and author, title, description, file path, section and
 * course, price, date, upload state, key and progress. Each field has a getter and a setter, and
 * nothing checks one field against another.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * A recorded micro-lecture and its upload state.
 */
public class WKBEntity {
    private int id;
    private int own_User_ID;
    private String auther;
    private String title;
    /**
     * filePath is a String path, and this class does not check that the file exists.
     */
    private String filePath;
    private String description;
    /**
     * sectID and sectName are set separately, so nothing here keeps the name matching the ID.
     */
    private int sectID;
    private String sectName;
    private int courseID;
    /**
     * sDate is a long here, unlike the String date in MessagesEntity, and its unit is not fixed by
     * this class.
     */
    private long sDate;
    private double price;
    /**
     * states is an int, and this class defines no allowed set of values for it.
     */
    private int states;
    private String keyID;
    /**
     * progress is a long, and this class holds no total to compare it with.
     */
    private long progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwn_User_ID() {
        return own_User_ID;
    }

    public void setOwn_User_ID(int own_User_ID) {
        this.own_User_ID = own_User_ID;
    }

    public String getAuther() {
        return auther;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSectID() {
        return sectID;
    }

    public void setSectID(int sectID) {
        this.sectID = sectID;
    }

    public String getSectName() {
        return sectName;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public int getCourseID() {
        return courseID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public long getsDate() {
        return sDate;
    }

    public void setsDate(long sDate) {
        this.sDate = sDate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
