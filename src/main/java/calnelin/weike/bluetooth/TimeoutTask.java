package calnelin.weike.bluetooth;

import java.util.TimerTask;

/**
 * Counts the seconds in which no byte came from the pen (ConnectedThread zeroes the count when
 * bytes arrive) and reports the pen asleep once when the count reaches SLEEP_SECONDS.
 */
final class TimeoutTask extends TimerTask {
	private static final int SLEEP_SECONDS = 3;
	private final BluetoothLinkManager core;

	TimeoutTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		if (++core.timeoutCount == SLEEP_SECONDS) {
			core.notifyPenSleep((short) 0, (short) 0, 0);
		}
	}
}
