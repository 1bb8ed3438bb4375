package calnelin.weike.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Opens an RFCOMM socket to one paired pen on the link's SPP UUID and hands it to the link; when
 * the connect fails it reports that (what 3) and puts the link back to scanning, so the next
 * discovery round tries again.
 */
final class ConnectThread extends Thread {
	private final BluetoothLinkManager core;
	private final BluetoothDevice device;
	private BluetoothSocket socket;

	ConnectThread(BluetoothLinkManager linkManager, BluetoothDevice targetDevice) {
		core = linkManager;
		device = targetDevice;
	}

	@Override
	public void run() {
		try {
			socket = device.createRfcommSocketToServiceRecord(core.sppUuid);
			socket.connect();
		} catch (IOException ex) {
			Log.e("error", "ConnectThread run Exception : " + ex);
			// The sockets are closed first. The state is set to 1 (scanning) before the report, so
			// a handler reading the state sees scanning.
			core.stopThreads();
			core.state = 1;
			core.sendHandlerMessage(3);
			return;
		}
		// This is reached only after connect succeeded. From here the link owns the socket.
		core.onConnected(socket, device);
	}

	/**
	 * Closing the socket from another thread makes a blocking connect() throw IOException, so run
	 * takes the failure path.
	 */
	final void cancel() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			Log.e("error", "ConnectThread cancel Exception : " + ex);
		}
	}
}
