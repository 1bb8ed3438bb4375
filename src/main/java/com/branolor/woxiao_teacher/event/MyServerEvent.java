package com.branolor.woxiao_teacher.event;

/**
 * Base of the events posted on the two buses; what holds the event code.
 */
public class MyServerEvent {
    /**
     * Public, so any code may set it; getWhat only reads it.
     */
    public int what;

    public int getWhat() {
        return what;
    }
}
