/*
 * Callback interface with two no-argument void hooks, onRefresh and onActivityView.
 */
package com.branolor.woxiao_teacher.event;

public interface ContactsFragmentListener {
    void onRefresh();
    void onActivityView();
}
