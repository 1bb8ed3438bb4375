/*
 * A plain bean filled before an upload: teacher, course and section IDs, title, author,
 * description and price, plus a video type and a file index.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * The lecture data sent along with a video upload (as JSON).
 */
public class UserDataEntity {
    /**
     * teacherID, sectID and courseID are ints, so an unset one reads as 0.
     */
    private int teacherID;
    private String auther;
    private String title;
    private int sectID;
    private int courseID;
    private String description;
    /**
     * price is a double that the class keeps as given, with no rounding or range check.
     */
    private double price;
    private String vodType;
    private String fileIndex;

    public int getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * vodType and fileIndex have setters but no getters, so once set they can't be read back from
     * this object in Java.
     */
    public void setVodType(String vodType) {
        this.vodType = vodType;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }
}
