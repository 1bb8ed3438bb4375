package calnelin.weike.bluetooth;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes the click window of the gesture button: a release after this is no click.
 */
final class ClickWindowTask extends TimerTask {
	private final BluetoothLinkManager core;

	ClickWindowTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		Timer timer = core.clickTimer;
		// Nulling the field marks the window closed. Calling cancel from inside one of the timer's
		// own tasks still lets this run finish.
		core.clickTimer = null;
		if (timer != null) {
			timer.cancel();
		}
	}
}
