package com.branolor.woxiao_teacher.entity;

/**
 * A tile of the picture grid: type 0 is the "add" tile, 1 a picture at imagePath.
 */
public class AddImageItemEntity {
    private String imagePath;
    /**
     * A new item defaults to 0, the add tile, until set to 1.
     */
    private int imageType;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
