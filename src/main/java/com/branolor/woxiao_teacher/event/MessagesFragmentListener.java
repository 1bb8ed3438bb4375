/*
 * Callback interface with a refresh hook and a hook that receives an integer network status.
 */
package com.branolor.woxiao_teacher.event;

public interface MessagesFragmentListener {
    void onRefresh();
    void onNetWorkStatus(int status);
}
