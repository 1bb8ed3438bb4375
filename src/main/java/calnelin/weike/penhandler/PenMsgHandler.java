/*
 * Dispatches connection, session, gesture and device status messages to a WKPenMsgListener by
 * message code, and drives a WKPenQDataListener that starts and stops a queue read. The queue
 * listener is fixed at construction, while the message and environment listeners are set later;
 * release clears all three. Code 7, the first data received, is the busy case: it reads model
 * code, hardware and two MCU versions, station direction, audio mode and volume from the
 * PaperConfig device for the current context and reports each, then starts the queue read.
 * Unlisted codes are ignored.
 */
package calnelin.weike.penhandler;

import android.content.Context;
import android.os.Message;

import calnelin.weike.bluetooth.PaperConfig;
import calnelin.weike.contants.AudioModel;
import calnelin.weike.contants.StationDirection;
import calnelin.weike.contants.Volum;
import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.listener.WKPenMsgListener;
import calnelin.weike.listener.WKPenQDataListener;
import calnelin.weike.penapi.Releasable;

public final class PenMsgHandler extends WeakContextHandler implements Releasable {

    /**
     * Receives every per-code report; when null, most codes have no effect at all.
     */
    private WKPenMsgListener msgListener;
    private WKPenEnvListener envListener;

    /**
     * Set only through the constructor; stopReadQ and startReadQ are its only calls, made for
     * codes 2 and 7.
     */
    private WKPenQDataListener qDataListener;

    public PenMsgHandler(Context ctx, WKPenQDataListener qListener) {
        super(ctx);
        this.qDataListener = qListener;
    }

    /**
     * Messages handled after release find every listener null, so nothing is reported and the
     * queue read is neither started nor stopped.
     */
    @Override
    public void release() {
        if (msgListener != null) {
            msgListener = null;
        }
        if (envListener != null) {
            envListener = null;
        }
        if (qDataListener != null) {
            qDataListener = null;
        }

    }

    public void setEnvListener(WKPenEnvListener mEnvListener) {
        this.envListener = mEnvListener;
    }

    public void setMsgListener(WKPenMsgListener mMsgListener) {
        this.msgListener = mMsgListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs the base context check first; the switch below reads contextRef again for each
        // device lookup.
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                if (msgListener != null) {
                    msgListener.msgInvalidProtocol();
                }
                break;
            // Besides reporting the listening failure, code 2 stops the queue read; code 32
            // reports the same failure without stopping it.
            case 2:
                if (msgListener != null) {
                    msgListener.msgFailListening();
                }
                if (qDataListener != null) {
                    qDataListener.stopReadQ();
                }
                break;
            case 3:
                if (msgListener != null) {
                    msgListener.msgConnectingFail();
                }
                break;
            case 4:
                if (msgListener != null) {
                    msgListener.msgConnecting();
                }

                break;
            // What 5 is sent once the socket is connected.
            case 5:
                if (msgListener != null) {
                    msgListener.msgConnected();
                }
                break;
            case 6:
                if (msgListener != null) {
                    msgListener.msgRMBError();
                }
                break;
            case 7:
                // The device reads below run only when a message listener is set, since their
                // results go nowhere else.
                if (msgListener != null) {
                    msgListener.msgFristDataRecv();
                    // Each value has its own try, so one failed read reports -1 for that value
                    // alone and the reads after it still run; e.g. a failing MCU2 read gives
                    // msgMcu2VersionUpdate(-1) while direction, audio and volume are still
                    // reported.
                    try {
                        int code = PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode();
                        msgListener.msgModelCodeUpdate(code);
                    } catch (Exception e) {
                        msgListener.msgModelCodeUpdate(-1);
                    }

                    try {
                        int hw = PaperConfig.obtainPenDevice((Context) contextRef.get()).getHardwareVersion();
                        msgListener.msgHWVersionUpdate(hw);
                    } catch (Exception e) {
                        msgListener.msgHWVersionUpdate(-1);
                    }

                    try {
                        int mcu1 = PaperConfig.obtainPenDevice((Context) contextRef.get()).getMcu1Version();
                        msgListener.msgMcu1VersionUpdate(mcu1);
                    } catch (Exception e) {
                        msgListener.msgMcu1VersionUpdate(-1);
                    }

                    try {
                        int mcu2 = PaperConfig.obtainPenDevice((Context) contextRef.get()).getMcu2Version();
                        msgListener.msgMcu2VersionUpdate(mcu2);
                    } catch (Exception e) {
                        msgListener.msgMcu2VersionUpdate(-1);
                    }

                    try {

                        // Models below 4 always report top. Newer ones map 1 to top, 4 to bottom,
                        // 2 to left and any other value to right; an exception reports none.
                        if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 4) {
                            msgListener.msgStationDirectionUpdate(StationDirection.DIR_TOP);
                        } else {
                            int s = PaperConfig.obtainPenDevice((Context) contextRef.get()).getStationDirection();
                            if (s == 1) {
                                msgListener.msgStationDirectionUpdate(StationDirection.DIR_TOP);
                            } else if (s == 4) {
                                msgListener.msgStationDirectionUpdate(StationDirection.DIR_BOTTOM);
                            } else if (s == 2) {
                                msgListener.msgStationDirectionUpdate(StationDirection.DIR_LEFT);
                            } else {
                                msgListener.msgStationDirectionUpdate(StationDirection.DIR_RIGHT);
                            }
                        }
                    } catch (Exception e) {
                        msgListener.msgStationDirectionUpdate(StationDirection.DIR_NONE);
                    }

                    try {
                        // Models below 4 report no audio mode; newer ones report beep for mode 0
                        // and beep with voice prompts for any other mode. Failure also reports
                        // none.
                        if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 4) {
                            msgListener.msgAudioModeUpdate(AudioModel.NONE);
                        } else if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getAudioMode() == 0) {
                            msgListener.msgAudioModeUpdate(AudioModel.BEEP);
                        } else {
                            msgListener.msgAudioModeUpdate(AudioModel.BEEP_AND_VOICE_PROMPTS);
                        }
                    } catch (Exception e) {
                        msgListener.msgAudioModeUpdate(AudioModel.NONE);
                    }

                    try {

                        // Models below 4 report Volum.NONE instead of a level.
                        if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 4) {
                            msgListener.msgVolumeUpdate(Volum.NONE);
                        } else {
                            int v = PaperConfig.obtainPenDevice((Context) contextRef.get()).getVolume();
                            // the volume arrives as a signed byte
                            if (v < 0) {
                                v = v + 256;
                            }
                            msgListener.msgVolumeUpdate(v);
                        }
                    } catch (Exception e) {
                        msgListener.msgVolumeUpdate(Volum.NONE);
                    }
                }

                // Starts the queue read after the status reports, and does so even when no message
                // listener is set.
                if (qDataListener != null) {
                    qDataListener.startReadQ();
                }
                break;
            case 8:
                if (msgListener != null) {
                    msgListener.msgFristDataError();
                }
                break;
            // Codes 9, 10 and 11 report session connect, open and closed.
            case 9:
                if (msgListener != null) {
                    msgListener.msgSessionConnect();
                }
                break;
            case 10:
                if (msgListener != null) {
                    msgListener.msgSessionOpen();
                }
                break;
            case 11:
                if (msgListener != null) {
                    msgListener.msgSessionClosed();
                }
                break;
            // Codes 20 to 26 each report one recognised gesture.
            case 20:
                if (msgListener != null) {
                    msgListener.msgGestureRightToLeft();
                }
                break;
            case 21:
                if (msgListener != null) {
                    msgListener.msgGestureLeftToRight();
                }
                break;
            case 22:
                if (msgListener != null) {
                    msgListener.msgGestureClockwise();
                }
                break;

            case 23:
                if (msgListener != null) {
                    msgListener.msgGestureCounterClockwise();
                }
                break;
            case 24:
                if (msgListener != null) {
                    msgListener.msgGestureZigzag();
                }
                break;
            // A click is the only gesture that also marks the pen active through the environment
            // listener.
            case 25:
                if (msgListener != null) {
                    msgListener.msgGestureClick();
                }
                if (envListener != null) {
                    envListener.envPenActivate();
                }
                break;
            case 26:
                if (msgListener != null) {
                    msgListener.msgGestureDoubleClick();
                }
                break;
            case 30:

                if (msgListener != null) {
                    msgListener.msgPenNotConnected();
                }
                break;
            // Code 31 reports an invalid protocol for the pen, separate from code 1's
            // msgInvalidProtocol.
            case 31:
                if (msgListener != null) {
                    msgListener.msgPenInvalidProtocol();
                }
                break;
            case 32:
                if (msgListener != null) {
                    msgListener.msgFailListening();
                }
                break;
            // Any other code, including 12 to 19 and 27 to 29, is dropped silently.
            default:
                break;
        }
    }

}
