/*
 * Volume runs from 0 to 255, and -1 lies outside that range.
 */
package calnelin.weike.contants;

public class Volum {
    /**
     * 获取底座的数据
     */
    public static int NONE = -1;
    public static int MIN = 0;
    public static int MAX = 255;
}
