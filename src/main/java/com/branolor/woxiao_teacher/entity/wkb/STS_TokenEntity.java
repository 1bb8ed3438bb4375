/*
 * A read-only view of a credential answer: status, key ID, key secret, security token and
 * expiration, all strings with no setters.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * A temporary upload credential; status "200" means it was issued.
 */
public class STS_TokenEntity {
    /**
     * status is a String, so a check for an issued token compares text with "200", not a number.
     */
    private String status;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getStatus() {
        return status;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
