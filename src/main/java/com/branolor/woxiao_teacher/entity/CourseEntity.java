package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * A course the teacher teaches. Serializable: a list of it is passed as an extra.
 */
public class CourseEntity implements Serializable {
    /**
     * Both fields travel in the serialized extra, so a field added here is passed along too.
     */
    private int courseID;
    private String courseName;

    public int getCourseID() {
        return courseID;
    }

    public void setCourseID(int courseID) {
        this.courseID = courseID;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
