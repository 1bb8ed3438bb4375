package calnelin.weike.bluetooth;

import java.util.TimerTask;

/**
 * Stroke watchdog: when no move came since the last tick, the stroke is ended with an up at the
 * last point (which also stops this task); otherwise the move flag is cleared for the next tick.
 */
final class FlushTask extends TimerTask {
	private final BluetoothLinkManager core;

	FlushTask(BluetoothLinkManager linkManager) {
		core = linkManager;
	}

	@Override
	public void run() {
		// A move sets autoFlush. The tick only clears it, and the stroke ends on a tick that finds
		// it already false.
		if (core.autoFlush) {
			core.autoFlush = false;
			return;
		}
		// The up carries the last pressure, colour and validity, so it matches the stroke's final
		// point.
		PointData last = new PointData();
		last.pressure = core.lastPressure;
		last.colorCode = core.lastColorCode;
		last.valid = core.lastValid;
		core.emitPoint(3, core.lastPoint.x, core.lastPoint.y, last);
	}
}
