package calnelin.weike.bluetooth;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes the click window of the gesture button: a release after this is no click.
 */
final class SampleTask extends TimerTask {
	private final BluetoothLinkManager core;

	SampleTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		Timer timer = core.sampleTimer;
		core.sampleTimer = null;
		if (timer != null) {
			timer.cancel();
		}
	}
}
