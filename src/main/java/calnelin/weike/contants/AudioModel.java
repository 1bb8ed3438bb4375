/*
 * Integer constants that pick a sound mode, where -1 means silence.
 */
package calnelin.weike.contants;

public class AudioModel {
    /**
     * 静音
     */
    public static int NONE = -1;
    /**
     * 蜂鸣声
     */
    public static int BEEP = 0;
    /**
     * 语言播报
     */
    public static int BEEP_AND_VOICE_PROMPTS = 1;
}
