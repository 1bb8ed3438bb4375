package com.branolor.woxiao_teacher.entity.subscription;

/**
 * A menu entry of a subscription account. Only lists of it are stored and read back (as JSON in the
 * Subscription table); the app reads no member of it.
 */
public class FunctionMenuEntity {
}
