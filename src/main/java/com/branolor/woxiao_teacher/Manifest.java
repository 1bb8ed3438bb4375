/*
 * Declares two permission names as string constants in a nested class named permission.
 */
package com.branolor.woxiao_teacher;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ymtx.xueyou_teacher.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.ymtx.xueyou_teacher.permission.MIPUSH_RECEIVE";
    }
}
