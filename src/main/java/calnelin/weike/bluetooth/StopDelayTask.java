package calnelin.weike.bluetooth;

/**
 * Runs a second after the stop packet: closes the sockets, which ends the read loop.
 */
final class StopDelayTask implements Runnable {
	private final BluetoothLinkManager core;

	StopDelayTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		core.stopThreads();
	}
}
