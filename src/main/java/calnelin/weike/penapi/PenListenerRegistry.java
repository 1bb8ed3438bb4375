/*
 * Registers a callback for each kind of pen event and clears stored verification data. In
 * WKPENController, one env listener is spread over three handlers, and cleanVerification empties
 * two preference files.
 */
package calnelin.weike.penapi;

import android.content.Context;

import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.listener.WKPenFuncListener;
import calnelin.weike.listener.WKPenLifeStateListener;
import calnelin.weike.listener.WKPenMotionListener;
import calnelin.weike.listener.WKPenMsgListener;

public interface PenListenerRegistry {
    void cleanVerification(Context context);

    void setEnvListener(WKPenEnvListener listener);

    void setFuncListener(WKPenFuncListener listener);

    void setLifeStateListener(WKPenLifeStateListener listener);

    void setMotionListener(WKPenMotionListener listener);

    void setMsgListener(WKPenMsgListener listener);
}
