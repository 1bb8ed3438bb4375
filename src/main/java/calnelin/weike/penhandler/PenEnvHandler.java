/*
 * Relays pen environment messages to a WKPenEnvListener: message code 1 becomes envPenSleep and
 * every other code is ignored. The listener is set with setListener and dropped by release, after
 * which messages still arrive but reach no one.
 */
package calnelin.weike.penhandler;

import android.content.Context;
import android.os.Message;

import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.penapi.Releasable;

public final class PenEnvHandler extends WeakContextHandler implements Releasable {

    private WKPenEnvListener mListener;

    public PenEnvHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void release() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public void setListener(WKPenEnvListener listener) {
        this.mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                if (mListener != null) {
                    mListener.envPenSleep();
                }
                break;

            default:
                break;
        }

    }

}
