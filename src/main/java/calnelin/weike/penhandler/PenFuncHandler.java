/*
 * Turns pen function messages into WKPenFuncListener callbacks, shaping raw battery and direction
 * values by the model code that PaperConfig reports for the device found through the weakly held
 * context. Message 1 carries station battery in arg1 and pen battery in arg2 and reports both,
 * station first; 2 and 3 signal a new or duplicated page; 4 and 5 both report the station
 * direction. Each device lookup sits in its own try, so a failure yields a fallback value instead
 * of dropping the callback. The listener is held until release clears it.
 */
package calnelin.weike.penhandler;

import android.content.Context;
import android.os.Message;

import calnelin.weike.bluetooth.PaperConfig;
import calnelin.weike.contants.StationDirection;
import calnelin.weike.listener.WKPenFuncListener;
import calnelin.weike.penapi.Releasable;

public final class PenFuncHandler extends WeakContextHandler implements Releasable {

    private WKPenFuncListener mListener;

    public PenFuncHandler(Context ctx) {
        super(ctx);
    }

    /**
     * Only drops the listener; the handler keeps accepting messages, and each callback is skipped
     * by its null check.
     */
    @Override
    public void release() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public void setFuncListener(WKPenFuncListener listener) {
        this.mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                // Models below 3 report "0"; from model 3 upward the raw percentage is shown, e.g.
                // arg1 = 60 gives "60%". An exception from the lookup keeps "0".
                String stationBattery = "0";
                try {
                    if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 3) {
                        stationBattery = "0";
                    } else {
                        stationBattery = msg.arg1 + "%";
                    }
                } catch (Exception e) {
                    // keep the default value
                }

                if (mListener != null) {
                    mListener.funcStationBattery(stationBattery);
                }

                String penBattery = "0";
                try {
                    // Three ranges: below 3 gives "0", exactly 3 gives a percentage such as arg2 =
                    // 80 giving "80%", and 4 or more reads arg2 as a flag where 0 means "high" and
                    // any other value "low".
                    int model = PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode();
                    if (model < 3) {
                        penBattery = "0";
                    } else if (model < 4) {
                        penBattery = msg.arg2 + "%";
                    } else {
                        if (msg.arg2 == 0) {
                            penBattery = "high";
                        } else {
                            penBattery = "low";
                        }
                    }
                } catch (Exception e) {
                    // keep the default value
                }

                if (mListener != null) {
                    mListener.funcPenBattery(penBattery);
                }

                break;
            case 2:
                if (mListener != null) {
                    mListener.funcNewPage();
                }
                break;
            case 3:
                if (mListener != null) {
                    mListener.funcDuplicatePage();
                }
                break;
            // Both codes take the same path. Models below 4 always report top; newer ones map
            // device code 1 to top, 4 to bottom, 2 to left and every other value to right, while
            // an exception reports none.
            case 4:
            case 5:
                String direction;
                try {
                    if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 4) {
                        direction = StationDirection.DIR_TOP;
                    } else {
                        int dir = PaperConfig.obtainPenDevice((Context) contextRef.get()).getStationDirection();
                        if (dir == 1) {
                            direction = StationDirection.DIR_TOP;
                        } else if (dir == 4) {
                            direction = StationDirection.DIR_BOTTOM;
                        } else if (dir == 2) {
                            direction = StationDirection.DIR_LEFT;
                        } else {
                            direction = StationDirection.DIR_RIGHT;
                        }
                    }
                } catch (Exception e) {
                    direction = StationDirection.DIR_NONE;
                }
                if (mListener != null) {
                    mListener.funcStationDirectionChange(direction);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same station battery rule as message 1, but for a battery value passed in directly instead
     * of read from arg1.
     */
    private void notifyStationBattery(int battery) {
        String stationBattery = "0";
        try {
            if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 3) {
                stationBattery = "0";
            } else {
                stationBattery = battery + "%";
            }
        } catch (Exception e) {
            // keep the default value
        }
        if (mListener != null) {
            mListener.funcStationBattery(stationBattery);
        }
    }

    /**
     * Same three-range pen battery rule as message 1 applied to the given value; e.g. model 5 with
     * battery 1 reports "low".
     */
    private void notifyPenBattery(int battery) {
        String penBattery = "0";
        try {
            int model = PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode();
            if (model < 3) {
                penBattery = "0";
            } else if (model < 4) {
                penBattery = battery + "%";
            } else {
                if (battery == 0) {
                    penBattery = "high";
                } else {
                    penBattery = "low";
                }
            }
        } catch (Exception e) {
            // keep the default value
        }
        if (mListener != null) {
            mListener.funcPenBattery(penBattery);
        }
    }

    /**
     * Reads the direction from the device rather than from a message and reports it with the same
     * mapping, and none on failure, as messages 4 and 5.
     */
    private void notifyStationDirection() {
        String direction;
        try {
            if (PaperConfig.obtainPenDevice((Context) contextRef.get()).getModelCode() < 4) {
                direction = StationDirection.DIR_TOP;
            } else {
                int dir = PaperConfig.obtainPenDevice((Context) contextRef.get()).getStationDirection();
                if (dir == 1) {
                    direction = StationDirection.DIR_TOP;
                } else if (dir == 4) {
                    direction = StationDirection.DIR_BOTTOM;
                } else if (dir == 2) {
                    direction = StationDirection.DIR_LEFT;
                } else {
                    direction = StationDirection.DIR_RIGHT;
                }
            }
        } catch (Exception e) {
            direction = StationDirection.DIR_NONE;
        }
        if (mListener != null) {
            mListener.funcStationDirectionChange(direction);
        }
    }

}
