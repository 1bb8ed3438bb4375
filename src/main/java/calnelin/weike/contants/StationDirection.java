/*
 * Lower-case string constants that select a base position. They are separate from the capitalised
 * labels that PaperConfig.directionName returns.
 */
package calnelin.weike.contants;

public class StationDirection {
    /**
     * 获取底座的数据
     */
    public static String DIR_NONE = "none";
    /**
     * 获取底座上笔的数据
     */
    public static String DIR_TOP = "top";
    /**
     * 获取底座左边存放笔的数据
     */
    public static String DIR_LEFT = "left";
    /**
     * 获取底座右边存放笔的数据
     */
    public static String DIR_RIGHT = "right";
    /**
     * 获取底座底部存放笔的数据
     */
    public static String DIR_BOTTOM = "bottom";
}
