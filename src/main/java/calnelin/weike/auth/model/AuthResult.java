/*
 * Carries the outcome of a local or server check: status 1 when the check ran and both lists are
 * set, status 0 with both lists null when it did not.
 */
package calnelin.weike.auth.model;

import java.util.ArrayList;

/**
 * 验证结果
 */
public final class AuthResult {


    private int status;
    /**
     * This is a raw list; both verifiers fill it with StringPair copies of the input pairs.
     */
    private ArrayList authorized;
    private ArrayList unauthorized;

    /*
    * 验证状态{0,未验证},{1,已验证}
    * */
    public final int getStatus() {
        return status;
    }
    public final void setStatus(int status) {
        this.status = status;
    }


    public final void setAuthorized(ArrayList authorized) {
        this.authorized = authorized;
    }
    public final ArrayList getAuthorized() {
        return authorized;
    }


    public final void setUnauthorized(ArrayList unauthorized) {
        this.unauthorized = unauthorized;
    }
    public final ArrayList getUnauthorized() {
        return unauthorized;
    }

}
