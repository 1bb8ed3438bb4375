/*
 * Keeps one TCP connection to a fixed host and port. run() connects and reports the result through
 * SocketClientListener. It then loops, reading bytes and cutting them into packets whose first
 * four bytes give the packet's total length. send() queues outgoing packets in bufferList and
 * starts a short-lived thread running toSend(), which writes the queue out while holding the
 * list's lock. isOnLine gates both sides: send() refuses while it is false, and clearing it, plus
 * closing the socket to unblock the pending read, ends the receive loop.
 */
package com.branolor.woxiao_teacher.net;

import com.branolor.woxiao_teacher.protocol.PacketHead;
import com.branolor.woxiao_teacher.protocol.Sequence;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 用于创建Socket连接，并要发送的数据放入发送缓冲队列，然后开启发送线程，利用Socket输出流发送数据，一直到队列为空为止
 * 
 * 连接成功后将连接成功消息返回客户端接收接收消息循环，接收到的所有数据重新组包后统一由回调函数返回
 * 
 */
public class SocketClient implements Runnable
{

	private String remoteIP;
	private int remotePort;

	/**
	 * Empty array used only as the monitor that serialises netWorkStop() calls.
	 */
	public static final byte[] SOCKETLOOK = new byte[] {};

	public Socket socket;

	private InputStream reader;
	private OutputStream writer;

	private final String TAG = "SocketClient";

	// 当前连接状态
	public boolean isOnLine = false;
	// 是否通过登陆验证
	public boolean isAuth = false;



	/**
	 * When true, run() waits 3 s before connecting and reports a failed connect as a disconnect
	 * rather than an exception; a successful connect resets it.
	 */
	public boolean isReConn = false;

	// 待发送数据缓冲队列
	public LinkedList<byte[]> bufferList = new LinkedList<byte[]>();

	// 上层接口回调函数
	private SocketClientListener socketClientListener;

	/**
	 * 初始化socket通信对象，连接地址，端口号
	 * 
	 * @param remoteIp
	 *            远程连接地址
	 * @param remotePort远程连接端口号
	 */
	public SocketClient(String remoteIp, int remotePort, SocketClientListener socketClientListener) {

		this.remoteIP = remoteIp;
		this.remotePort = remotePort;
		this.socketClientListener = socketClientListener;
	}


	
	/**
	 * Closing the socket makes the blocking read in run() throw, which sends the receive loop
	 * through netWorkStop().
	 */
	public void socketClose(){
		if(isOnLine){
			try{
                isAuth = false;
                socket.close();
            } catch(IOException e){
                e.printStackTrace();
            }
		}
	}

	public void Close() {

		// Cleared first so send() stops queueing and the receive loop ends once the socket is
		// closed below.
		isOnLine = false;
		isAuth = false;
		// 关闭前由线程写出队列中的数据 (如 Exit; 主线程不能写网络)
		Thread flush = new Thread(new Runnable() {
			public void run() {
				toSend();
			}
		});
		flush.start();
		try {
			// Waits at most 1 s for queued packets to be written; the streams are closed
			// afterwards either way.
			flush.join(1000);
		} catch (InterruptedException e) {
		}

		// Any failure here, including a null stream when no connection was made, is swallowed so
		// the disconnect callback below still runs.
		try {
			writer.close();
			writer = null;
			reader.close();
			reader = null;
			socket.close();
			socket = null;
		} catch (Exception e) {
		}

		socketClientListener.onSocketClientDisconnect();

		LogUtil.e("ScocketClient", "onSocketClientDisconnect:"
				+ Sequence.getOne());

	}

	public void netWorkStop() {
		synchronized (SOCKETLOOK) {

			// The socket is not set to null here, so each later call closes it again and fires
			// onSocketClientDisconnect again.
			if (socket != null) {

				try {
                    isOnLine = false;

                    isAuth = false;
                    socket.close();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
					// In finally, so the listener hears of the disconnect even when close()
					// throws.
					socketClientListener.onSocketClientDisconnect();
				}

				LogUtil.e("ScocketClient", "onSocketClientDisconnect netWorkStop:"
                        + Sequence.getOne());
			}

		}

	}

	public void run() {

		if (socket == null) {
            socket = new Socket();
        }

		isOnLine = false;
		isAuth = false;
		SocketAddress socketAddress = new InetSocketAddress(remoteIP, remotePort);
		socket = new Socket();

		int readLength;
		try {

			if (isReConn) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {

				}
			}

			// 10-second connect timeout. A failure returns from run() without entering the receive
			// loop, so each call makes one attempt.
			socket.connect(socketAddress, 10000);
			writer = socket.getOutputStream();
			reader = socket.getInputStream();

			isOnLine = true;
			socketClientListener.onSocketClientConnected();

			LogUtil.e("ScocketClient", "onSocketClientConnected:"
					+ Sequence.getOne());

		} catch (Exception e) {

			isOnLine = false;
			if (isReConn) {
				socketClientListener.onSocketClientDisconnect();
				LogUtil.e("ScocketClient", "onSocketClientDisconnect:"
						+ Sequence.getOne());
			} else {
				LogUtil.e("ScocketClient", "onSocketClientException:"
						+ Sequence.getOne());
				socketClientListener.onSocketClientException(e.getMessage());
			}

			return;
		}

		isReConn = false;

		byte[] tempByte = null;
		byte[] recvBuffer = new byte[1024 * 64];

		// Received bytes not yet delivered; this local shadows the bufferList field, which holds
		// outgoing data.
		ArrayList<Byte> bufferList = new ArrayList<Byte>();
		byte[] packLengthByte = null;
		byte[] packByte = null;
		int packLength = 0;

		while (isOnLine) {
			try {
                readLength = reader.read(recvBuffer);

				if (readLength >= 0) {

					tempByte = new byte[readLength];
					System.arraycopy(recvBuffer, 0, tempByte, 0, readLength);

                    for (int i = 0; i < tempByte.length; i++) {

						bufferList.add(Byte.valueOf(tempByte[i]));
					}

					// 包长度字段未收全时继续接收
					if (bufferList.size() < 4) {
						continue;
					}

					packLengthByte = new byte[4];
					for (int i = 0; i < packLengthByte.length; i++) {
						packLengthByte[i] = bufferList.get(i);
					}

					// The prefix counts the whole packet including its own 4 bytes. A value below
					// 4 cannot be valid and ends the connection through the catch below.
					packLength = BitConverter.bytes2Int(packLengthByte, 0);
					if (packLength < packLengthByte.length) {
						throw new IOException("invalid packet length: " + packLength);
					}

					if (packLength <= bufferList.size()) {

						// Delivers every complete packet now buffered. Example: 30 bytes buffered
						// and the first prefix reads 20, so bytes 0-19 go to the listener and 10
						// remain. If their prefix reads 16, the loop stops and waits for 6 more
						// bytes from the next read.
						while (bufferList.size() >= packLength) {
							packByte = new byte[packLength];
							for (int i = 0; i < packByte.length; i++) {

								packByte[i] = bufferList.get(0);
								bufferList.remove(0);
							}
							// 将完整的数据包交给回调处理
							this.socketClientListener.onSocketClientMessageRecv(packByte);

							// With fewer than 4 bytes the next length is unknown, so the outer
							// loop reads more.
							if (bufferList.size() < 4) {
								break;
							}

							for (int i = 0; i < packLengthByte.length; i++) {
								packLengthByte[i] = bufferList.get(i);
							}
							packLength = BitConverter.bytes2Int(packLengthByte,
									0);
							if (packLength < packLengthByte.length) {
								throw new IOException("invalid packet length: " + packLength);
							}
						}
					}
				} else {
					netWorkStop();
					LogUtil.e("ScocketClient",
							"onSocketClientDisconnect recvLength<0 :"
									+ Sequence.getOne());
					break;
				}
			} catch (Exception e) {
				LogUtil.e("SocketClient", "ScoketClient recv err:"
						+ e.getMessage());
				// Read errors and invalid lengths both end the connection here.
				netWorkStop();
				break;
			}
		}


		LogUtil.e("SocketClient", "ScoketClient Exit");
	}



	/**
	 * 将待发送数据加入发送缓冲队列
	 * 
	 * @param buffer待发送的字节数据
	 * @return 是否成功加入队列
	 */
	public boolean send(final byte[] buffer) {
		boolean re;
		if (!isOnLine)
			return re = false;

		synchronized (bufferList) {
			re = false;
				// Parses the outgoing bytes' header only to read its command ID.
				PacketHead head = new PacketHead(buffer);
				if (isAuth) {
					re = bufferList.offer(buffer);
				} else {
					// Before authentication, commands 0x01 and 0x03 jump ahead of anything already
					// queued; Connect packets use command 3.
					if (head.getCommandID() == 0x01
							|| head.getCommandID() == 0x03) {

						re = bufferList.offerFirst(buffer);
					} else {
						re = bufferList.offer(buffer);
					}
				}
			// A sender thread starts only when this packet made the queue non-empty. While a drain
			// is pending or running, later packets are written by that same drain.
			if (bufferList.size() == 1) {
				// 发送当前队列中的数据
				new Thread(new Runnable() {
					public void run() {
						toSend();
					}
				}).start();
			}
		}
		return re;
	}

	private void toSend() {

		synchronized (bufferList) {
			while (bufferList.size() > 0) {
				// Peek, then poll only after the write succeeds, so a packet leaves the queue once
				// it has been handed to the stream.
				byte[] _tmpBytes = bufferList.peek();

				try {
					if (writer == null) {
						return;
					}
					if (_tmpBytes == null) {
						return;
					}
					writer.write(_tmpBytes);
					bufferList.poll();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e(TAG, "toSend err " + e.getMessage());
					// 连接已坏: 丢弃队列, 重连后重新发送登录
					bufferList.clear();
					return;
				}
			} // while

		}// sync
	}

	/**
	 * Callbacks run on the thread that triggers them: the one executing run(), or the caller of
	 * Close() or netWorkStop(). onSocketClientMessageRecv gets each packet whole, including its
	 * 4-byte length prefix.
	 */
	public interface SocketClientListener {
		/**
		 * 收到数据
		 */
		void onSocketClientMessageRecv(byte[] buffer);

		/**
		 * 连接被关闭
		 */
		void onSocketClientDisconnect();

		/**
		 * 连接已经建立
		 */
		void onSocketClientConnected();

		/**
		 * 连接接口抛出异常
		 */
		void onSocketClientException(String msg);
	}

}
