/*
 * Issues packet sequence numbers from one static counter shared by every packet built in the
 * process.
 */
package com.branolor.woxiao_teacher.protocol;

/**
 * 序列号
 *
 */
public class Sequence {
    /**
     * 当前序列号
     */
    private static int _sequenceID = 0;

    /**
     * 从序列中取出一个编号，超过65535后从0重新开始
     */
    public static int getOne() {
        // The check runs before incrementing, so 65536 is returned once and the next call returns
        // 0.
        if (_sequenceID > 65535) {
            _sequenceID = 0;
        } else {
            _sequenceID++;
        }
        return _sequenceID;
    }

}
