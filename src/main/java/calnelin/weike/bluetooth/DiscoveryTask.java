package calnelin.weike.bluetooth;

import java.util.TimerTask;

/**
 * Each round, while no pen is connected or connecting, lists the paired pens and tries the next.
 */
final class DiscoveryTask extends TimerTask {
	private final BluetoothLinkManager core;

	DiscoveryTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		// A round that finds the link connected or connecting does nothing, so it does not start a
		// second connect.
		if (!core.isConnectedState()) {
			core.scanPairedDevices();
			core.connectNextDevice();
		}
	}
}
