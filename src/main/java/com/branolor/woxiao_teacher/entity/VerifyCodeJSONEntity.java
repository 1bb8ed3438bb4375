/*
 * Holds a verification code with its key ID and an int status; there is no constructor or check,
 * so the fields start null and 0.
 */
package com.branolor.woxiao_teacher.entity;

public class VerifyCodeJSONEntity {
    private String keyID;
    private String verifyCode;
    /**
     * Starts at 0; no status codes are defined here.
     */
    private int states;

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
