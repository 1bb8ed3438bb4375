/*
 * Describes one school stage, linking the school ID, two stage IDs and two stage names; the fields
 * are plain and mutable, with no validation.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

public class SectEntity implements Serializable {
    private int schoolID;
    private int appSectID;//班级就对应学段手机端编号
    private int sectID;
    private String sectName;//手机端对应的学段名称(小学、初中、高中)
    /**
     * Unlike CrsClassEntity.setCu_ClassName, the setter below stores null as given, so
     * getCu_SectName can return null.
     */
    private String cu_SectName;

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public int getAppSectID() {
        return appSectID;
    }

    public void setAppSectID(int appSectID) {
        this.appSectID = appSectID;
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

    public String getCu_SectName() {
        return cu_SectName;
    }

    public void setCu_SectName(String cu_SectName) {
        this.cu_SectName = cu_SectName;
    }
}
