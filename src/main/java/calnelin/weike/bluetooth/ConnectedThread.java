/*
 * Reads bytes from a Bluetooth socket on its own thread into the link manager's shared buffers,
 * cuts them into 16-byte frames ending in 0xFF 0xFF, and hands each to the manager or decodes it
 * here. The shared state is core.outStream, which accumulates raw bytes, and core.inStream, a
 * fresh read view rebuilt from it on each pass, plus the manager flags paused, stopped,
 * connectActive and dataReady, which steer the loop. Frames that processIncoming does not take are
 * decoded as status frames (sequence, errors, batteries, direction), control codes, or info frames
 * whose repeats start the handshake. Other bytes gather into 4098-byte blocks. The loop ends when
 * connectActive turns false, and any exception also sets it false; the session is then reset.
 * write sends and flushes on the same socket, and cancel closes it.
 */
package calnelin.weike.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectedThread extends Thread {
	private final OutputStream outputStream;
	private final InputStream inputStream;
	/**
	 * Link manager whose buffers, flags and status this thread reads and updates on every pass.
	 */
	private BluetoothLinkManager core;
	/**
	 * Set when a 4098-byte block arrives with neither of its last two bytes equal to 0xFF; it
	 * later triggers a resync of the buffer.
	 */
	private boolean pendingResync;
	/**
	 * Counts passes while pendingResync is set; once it exceeds 3, the buffer is cut at the first
	 * 0xFF 0xFF pair.
	 */
	private int retryCount;
	private final BluetoothSocket socket;

	public ConnectedThread(final BluetoothLinkManager linkManager,
			final BluetoothSocket bluetoothSocket) {
		super();
		retryCount = 0;
		pendingResync = false;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		core = linkManager;
		socket = bluetoothSocket;
		// A stream that cannot be obtained stays null, and write and run both check for null
		// before using it.
		try {
			tmpIn = this.socket.getInputStream();
			tmpOut = this.socket.getOutputStream();
		} catch (IOException ex) {
			Log.e("error",
					"WKPNFBluetoothFreeCore ConnectedThread Exception : "
							+ ex);
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	public final void cancel() {
		// Errors while closing are only logged, so callers get no signal of failure.
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			Log.e("error",
					"WKPNFBluetoothFreeCore ConnectedThread cancel Exception : "
							+ ex);
		}
	}

	public final void write(final byte[] buffer) {
		try {
			// With no output stream this does nothing, and an IOException is logged rather than
			// rethrown.
			if (outputStream != null) {
				outputStream.write(buffer);
				outputStream.flush();
			}
		} catch (IOException ex) {
			Log.e("error",
					"WKPNFBluetoothFreeCore ConnectedThread write Exception : "
							+ ex);
		}
	}

	@Override
	public final void run() {
		// In stopped mode this array persists across passes as a sliding 16-byte window; otherwise
		// it is refilled with the next 16 bytes.
		byte[] data = new byte[16];
		// Fresh accumulator for this connection; all received bytes pass through it.
		core.outStream = new ByteArrayOutputStream();
		readLoop:
		do {
			try {
				// Appends every available byte and rebuilds inStream over the whole buffer. With
				// fewer than 16 bytes, continue readLoop goes to the connectActive test and polls
				// again. While paused it keeps looping and buffering even with a full frame.
				do {
					if ((this.inputStream != null) && (this.inputStream.available() > 0)) {
						byte[] received = new byte[this.inputStream.available()];
						this.inputStream.read(received, 0, received.length);
						this.core.outStream.write(received);
					}
					core.inStream = new ByteArrayInputStream(core.outStream.toByteArray());
					if (core.inStream.available() > 0) {
						core.timeoutCount = 0;
					}
					if (core.inStream.available() < 16) {
						continue readLoop;
					}
				} while (core.paused);
				// Stopped mode slides byte by byte to find a frame boundary, while normal mode
				// takes the first 16 bytes as one frame.
				if (core.stopped) {
					// Shift bytes in one at a time until a frame ending in 0xFF 0xFF lines up
					int availableVal = core.inStream.available();
					core.busy = false;
					for (int index = 0; index < availableVal; index++) {
						byte[] extraRead = new byte[1];
						core.inStream.read(extraRead, 0, 1);
						data[0] = data[1];
						data[1] = data[2];
						data[2] = data[3];
						data[3] = data[4];
						data[4] = data[5];
						data[5] = data[6];
						data[6] = data[7];
						data[7] = data[8];
						data[8] = data[9];
						data[9] = data[10];
						data[10] = data[11];
						data[11] = data[12];
						data[12] = data[13];
						data[13] = data[14];
						data[14] = data[15];
						data[15] = extraRead[0];
						// If no 0xFF 0xFF pair arrives, the window holds the last 16 bytes read
						// and fails the check that follows.
						if ((((data[14] & 0xff) == 255) && ((data[15] & 0xff) == 255))
								|| ((data[0] == 0) && (data[0] == 0)
										&& (data[2] == 0) && (data[3] == 0)
										&& (data[4] == 0) && (data[5] == 0)
										&& (data[6] == 0) && (data[7] == 0)
										&& (data[8] == 0) && (data[9] == 0)
										&& (data[10] == 0) && (data[11] == 0)
										&& (data[12] == 0) && (data[13] == 0)
										&& ((data[14] & 0xff) == 255) && ((data[15] & 0xff) == 255))) {
							break;
						}
					}
				} else {
					// Reallocated because data may have been replaced by a longer block array on
					// the block path.
					data = new byte[16];
					core.inStream.read(data, 0, 16);
				}
				// Only a frame whose last two bytes are 0xFF is handled as a frame; otherwise
				// bytes go to the 4098-byte block path.
				if (((data[14] & 0xff) == 255) && ((data[15] & 0xff) == 255)) {
					// processIncoming gets the first chance, and only when it returns false is the
					// frame decoded here.
					if (!core.processIncoming(data)) {
						// A status frame has both top bits of byte 2 set (0xC0), and level 4 also
						// needs bytes 11 and 12 to be zero.
						if (((core.status.hardwareLevel < 4) && ((data[2] & 0xc0) == 192))
								|| ((core.status.hardwareLevel == 4)
										&& ((data[2] & 0xc0) == 192)
										&& (data[11] == 0) && (data[12] == 0))) {
							// The & 0x3f strips the two marker bits from byte 2 before combining.
							core.sequenceCount = BluetoothLinkManager.toShort(data[1], data[2] & 0x3f);
							core.lastSequence = BluetoothLinkManager.toShort(data[3], data[4] & 0x3f);
							switch (core.status.hardwareLevel) {
							case 3:
								// An error count is present only when bit 7 of byte 6 is set, and
								// it is built from byte 5 and the low three bits of byte 6.
								if ((data[6] & 0x80) > 0) {
									core.errorCount = BluetoothLinkManager.toShort(data[5], data[6] & 7);
								}
								// Raw readings scaled to a 0..100 percentage
								int percent = (int)((BluetoothLinkManager.toShort(data[7], data[8]) - 1192) / 254.0f * 100.0f);
								// For example, a reading of 1319 gives (1319 - 1192) / 254 * 100 =
								// 50. Results of 0 or less keep the old value, and readings above
								// 1446 clamp to 100.
								if (percent > 0) {
									core.stationBattery = (percent > 100 ? 100 : percent);
								}
								// Pen scale runs from 1032 to 1259, so a reading of 1145 gives 113
								// / 227 * 100 = 49.
								percent = (int) ((BluetoothLinkManager.toShort(data[9], data[10]) - 1032) / 227.0f * 100.0f);
								if (percent > 0) {
									core.penBattery = (percent > 100 ? 100 : percent);
								}
								core.sendCommandMessage(1, core.stationBattery, core.penBattery);
								if (core.dataReady) {
									core.dataReady = false;
									core.sendCommand(7);
								}
								break;
							case 4:
								// Level 4 reads no error bits, so the count is set to a fixed 600.
								core.errorCount = 600;
								// Here 1341 gives (1341 - 1216) / 250 * 100 = 50.
								percent = (int)((BluetoothLinkManager.toShort(data[9], data[10]) - 1216) / 250.0f * 100.0f);
								if (percent > 0) {
									core.stationBattery = (percent > 100 ? 100 : percent);
								}
								// The pen battery is taken directly from byte 11 with no scaling.
								core.penBattery = data[11];
								short first = BluetoothLinkManager.toShort(data[3], data[4]);
								short second = BluetoothLinkManager.toShort(data[5], data[6]);
								short third = BluetoothLinkManager.toShort(data[7], data[8]);
								core.status.stationDirection = core.classifyStationDirection(first, second, third);
								core.sendCommandMessage(1, core.stationBattery, core.penBattery);
								// A last direction of -1 means none was recorded yet, so this sends
								// message 5 on the first frame and message 4 only when a later
								// frame classifies differently.
								if (core.status.lastStationDirection == -1) {
									core.sendCommandMessage(5, 0, 0);
								} else if (core.status.lastStationDirection != core.status.stationDirection) {
									core.sendCommandMessage(4, 0, 0);
								}
								core.status.lastStationDirection = core.status.stationDirection;
								if (core.dataReady) {
									core.dataReady = false;
									core.sendCommand(7);
								}
								break;
							default:
								core.sequenceCount = BluetoothLinkManager.toShort(data[1], data[2] & 0x3f);
								core.lastSequence = BluetoothLinkManager.toShort(data[3], data[4] & 0x3f);
								if ((data[6] & 0x80) > 0) {
									core.errorCount = BluetoothLinkManager.toShort(data[5], data[6] & 7);
								}
								// Other levels post message 1 with an empty MessageData, and only
								// when a handler is set.
								if (core.commandHandler != null) {
									MessageData messageData = new MessageData();
									core.commandHandler.obtainMessage(1, 0, 0, messageData).sendToTarget();
								}
							}
						} else if ((data[2] == 127) && (data[3] == -1)) {
							// Clearing connectActive ends the outer loop after this pass, leading
							// to resetSession.
							core.connectActive = false;
						} else if ((data[2] == 127) && (data[3] == -49)) {
							core.sendCommandMessage(2, 0, 0);
						} else if ((data[2] == 127) && (data[3] == -33)) {
							core.sendCommandMessage(3, 0, 0);
						} else if ((data[2] == 127) && (data[3] >= 2)) {
							// An info frame: byte 3 is the hardware level, and the following bytes
							// carry geometry and versions.
							core.status.hardwareLevel = data[3];
							core.scale = BluetoothLinkManager.toShort(data[5], data[6]);
							// A scale of 500, for instance, gives radiusSq 250000 and scaleFactor
							// 1000.0.
							core.radiusSq = core.scale * core.scale;
							core.scaleFactor = (core.scale * 2.0f);
							core.centerX = BluetoothLinkManager.toShort(data[7], data[8]);
							core.centerY = core.centerX;
							// Byte 4 equal to 16 or 32 turns measuring off, and any other value
							// turns it on.
							if ((data[4] == 16) || (data[4] == 32)) {
								core.measuring = false;
							} else {
								core.measuring = true;
							}
							core.status.hardwareVersion = data[10];
							core.status.mcu1Version = data[11];
							core.status.mcu2Version = data[12];
							core.frameIndex = data[13] & 0x3f;
							if (core.status.hardwareLevel == 4) {
								// Level 4 reuses bytes 7 and 8, which also fed centerX, as audio
								// mode and volume.
								core.status.audioMode = data[7];
								core.status.volume = data[8];
							}
							core.infoFrameCount++;
							// The handshake starts only when the counter passes 3, that is on the
							// fourth info frame counted, and the counter then restarts at 0.
							if (core.infoFrameCount > 3) {
								core.infoFrameCount = 0;
								core.startHandshake();
								// With inStream null, the leftover copy after the dispatch is
								// skipped and outStream is reset, so bytes buffered after this
								// frame are dropped.
								core.inStream.close();
								core.inStream = null;
								int hardwareLevel = core.status.hardwareLevel;
								int mcu1Version = core.status.mcu1Version;
								// Levels below 4 get direction 1; others get 2, with enabled true
								// only when the mcu1 version is below 5.
								if (hardwareLevel < 4) {
									core.status.stationDirection = 1;
								} else {
									core.status.stationDirection = 2;
									if (mcu1Version < 5) {
										core.status.enabled = true;
									} else {
										core.status.enabled = false;
									}
								}
								core.status.modelCode = hardwareLevel;
								// Remember the detected model for the next connection
								SharedPreferences.Editor editor = core.status.context
										.getSharedPreferences("PNFHardwareData", 0).edit();
								editor.putInt("lastModelCode", core.status.modelCode);
								// commit writes synchronously, so the stored model is saved before
								// message 7 is sent.
								editor.commit();
								core.sendHandlerMessage(7);
								core.clearSessionData();
								// Clearing stopped makes later frames be read in fixed 16-byte
								// steps instead of sliding.
								core.stopped = false;
							}
						} else {
							core.processPacket(data);
							// Command 7 follows only on hardware level 3 or above while measuring.
							if (((core.dataReady) && (core.status.hardwareLevel >= 3))
									&& core.measuring) {
								core.dataReady = false;
								core.sendCommand(7);
							}
						}
					}
					// Unread bytes are written back into the emptied accumulator; for example,
					// with 20 bytes buffered and 16 used, the next pass starts with 4.
					core.outStream.reset();
					if (core.inStream != null) {
						if (core.inStream.available() > 0) {
							byte[] remaining = new byte[core.inStream
									.available()];
							core.inStream.read(remaining, 0,
									remaining.length);
							core.outStream.write(remaining);
							core.inStream.skip(core.inStream.available());
						}
						core.inStream.close();
						core.inStream = null;
					}
					continue;
				} else {
					core.inStream = new ByteArrayInputStream(
							core.outStream.toByteArray());
					int frameSize;
					// Reads only what completes 4098 bytes; with receivedBytes at 1000 and 3200
					// available, it reads 3098 and carries 102 over.
					if ((core.inStream.available() + core.receivedBytes) >= 4098) {
						retryCount = 0;
						data = new byte[4098 - core.receivedBytes];
						core.inStream.read(data, 0, 4098 - core.receivedBytes);
						if ((data[data.length - 2] != -1)
								&& (data[data.length - 1] != -1)) {
							pendingResync = true;
						}
						core.processIncoming(data);
						core.outStream.reset();
						if (core.inStream != null) {
							if (core.inStream.available() > 0) {
								byte[] remaining = new byte[core.inStream.available()];
								core.inStream.read(remaining, 0, remaining.length);
								core.outStream.write(remaining);
								core.inStream.skip(core.inStream.available());
							}
							core.inStream.close();
							core.inStream = null;
						}
					}
					// Thanks to short-circuit evaluation, retryCount grows only while
					// pendingResync is set and inStream is non-null.
					if ((pendingResync) && (core.inStream != null)
							&& (++retryCount > 3)) {
						retryCount = 0;
						pendingResync = false;
						data = new byte[core.inStream.available()];
						core.inStream.read(data, 0, core.inStream.available());
						// Find the first 0xFF 0xFF pair; the frame ends right after it
						frameSize = 0;
						int matched = 0;
						int found = 0;
						int pos = 0;
						// Checks pairs starting at positions 0 through length - 3; for bytes 00 FF
						// FF 12, frameSize becomes 3. With no pair found, frameSize stays 0 and
						// the whole buffer is kept.
						while ((pos < data.length - 2) && (found == 0)) {
							matched = 1;
							for (int offset = 0; (offset < 2) && (matched != 0); offset++) {
								if (data[pos + offset] != -1) {
									matched = 0;
								} else {
									matched = 1;
								}
							}
							if (matched != 0) {
								frameSize = pos + 2;
								found = 1;
							}
							pos++;
						}
						byte[] tail = new byte[data.length - frameSize];
						System.arraycopy(data, frameSize, tail, 0, data.length
										- frameSize);
						System.arraycopy(new byte[frameSize], 0, data, 0, frameSize);
						core.outStream.reset();
						if (core.inStream != null) {
							// Only the tail goes back into the accumulator, so the next pass
							// begins right after the found pair.
							if (tail.length > 0) {
								core.outStream.write(tail);
								core.inStream.skip(core.inStream.available());
							}
							core.inStream.close();
							core.inStream = null;
						}
					}
				}
			} catch (Exception ex) {
				Log.e("error",
						"ConnectedThread run Exception : " + ex);
				// Any exception, including one from a closed socket or the preference write, ends
				// the connection loop.
				core.connectActive = false;
			}
		} while (core.connectActive);
		// These run once after the loop exits, whatever the cause.
		core.pendingAlarm = true;
		core.resetSession();
	}
}
