/*
 * Base Handler that holds its context only weakly, exposing it as contextRef for subclasses to
 * look up when handling messages.
 */
package calnelin.weike.penhandler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakContextHandler extends Handler {

    public WeakReference contextRef;

    public WeakContextHandler(Context ctx) {
        contextRef = new WeakReference(ctx);
    }

    @Override
    public void handleMessage(Message msg) {
        if (contextRef.get() != null) {
            super.handleMessage(msg);
        }

    }

}
